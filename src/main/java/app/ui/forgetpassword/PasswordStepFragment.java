/*
 * A full-screen step for choosing a password. onViewCreated binds the views, shows the profile
 * section when askProfile() says so, and wires the complete button to checkInput and then submit.
 * submit hands its call to send, which disables the button while waiting, shows 400, 401 and 403
 * messages under the form, passes other errors to ApiErrorHandler, and calls onSent on success.
 * The static values must be set through their setters before the view is created. Subclasses
 * override askProfile, checkInput, submit and onSent to reuse the same flow.
 */
package app.ui.forgetpassword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;
import com.google.gson.Gson;

import api.ApiClient;
import app.login.LoginDialogFragment;
import app.util.ButtonStyles;
import app.util.ViewStyler;
import base.BaseFragment;
import config.AppConfig;
import errorhandler.ApiErrorHandler;
import member.FormValidator;
import model.ApiError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The new password, once the code sent to the account is confirmed. The server takes it with that
 * code, and the login dialog then logs in with it. Like the other steps, it reads the static
 * values set just before it is shown.
 */
public class PasswordStepFragment extends BaseFragment {
    /**
     * Static, so each value set is shared by every instance and stays until set again; this class
     * reads only title, account and confirmCode, and leaves from and requireFieldDone to
     * subclasses.
     */
    protected static String from;
    protected static String title;
    protected static String account;
    protected static String confirmCode;
    protected static boolean requireFieldDone;

    /**
     * Shared by this class's checks and those of subclasses.
     */
    protected final FormValidator validator = new FormValidator();
    protected TextView titleView;
    protected EditText passwordInput;
    protected EditText passwordConfirmInput;
    protected TextView errorText;
    protected Button completeButton;

    public static void setFrom(String value) {
        from = value;
    }

    public static void setTitle(String value) {
        title = value;
    }

    public static void setAccount(String value) {
        account = value;
    }

    public static void setConfirmCode(String value) {
        confirmCode = value;
    }

    public static void setRequireFieldDone(boolean value) {
        requireFieldDone = value;
    }

    /** Whether the page also asks for the member's name, e-mail and birthday. */
    protected boolean askProfile() {
        // False here, so the profile section stays hidden.
        return false;
    }

    @Override
    public double getWidthRatio() {
        return 1.0;
    }

    @Override
    public double getHeightRatio() {
        return 1.0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_account_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // parseColor throws on a malformed themeColor, before any view is bound.
        int color = Color.parseColor(AppConfig.themeColor);
        view.findViewById(R.id.img_cancel).setOnClickListener(v -> dismiss());
        titleView = view.findViewById(R.id.title);
        // title must be set before the view is created; a null title shows an empty heading.
        titleView.setText(title);
        // GONE, not INVISIBLE, so a hidden profile section takes no space.
        view.findViewById(R.id.layout_profile).setVisibility(askProfile() ? View.VISIBLE : View.GONE);
        passwordInput = view.findViewById(R.id.edittext_password);
        passwordConfirmInput = view.findViewById(R.id.edittext_password_confirm);
        errorText = view.findViewById(R.id.txt_error);
        completeButton = view.findViewById(R.id.btn_step_complete);
        // Drawn in the theme colour with 10px corners, and in the disabled colour while send keeps
        // the button disabled.
        ViewStyler.setBackground(completeButton, ButtonStyles.rounded(10, color,
                getContext().getResources().getColor(R.color.color_disable_background)));
        completeButton.setOnClickListener(v -> {
            String error = checkInput();
            // A null result clears any earlier message before submitting.
            errorText.setText(error);
            if (error == null) {
                submit();
            }
        });
    }

    protected static String text(EditText input) {
        return input.getText().toString();
    }

    /** Null when the input is accepted, else the reason it is not. */
    protected String checkInput() {
        String password = text(passwordInput);
        // Accepted only with at least 6 characters, passing the 20-byte check and not matching the
        // SPACE check; "abc12" fails on length alone.
        if (password.length() < 6 || !validator.validate(password, FormValidator.ValidationType.OVER_20Bytes)
                || validator.validate(password, FormValidator.ValidationType.SPACE)) {
            return getString(R.string.txt_password_format_error);
        }
        // Checked only after the format passes, so a bad format is reported first.
        if (!password.equals(text(passwordConfirmInput))) {
            return getString(R.string.txt_password_not_match);
        }
        return null;
    }

    protected static API_command api() {
        // init runs on every call before retrofit is read.
        ApiClient.init();
        return ApiClient.retrofit.create(API_command.class);
    }

    protected void submit() {
        // The name is used only for logging and error handling.
        send(api().resetPassword(AppConfig.apiKey, account, confirmCode, text(passwordInput)), "ResetPasswordAPI");
    }

    /** After the server took the new password: the login dialog logs in with it. */
    protected void onSent() {
        Intent intent = new Intent(LoginDialogFragment.ACTION_CLEAN_PASSWORD);
        intent.putExtra("Password", text(passwordInput));
        broadcast(intent);
    }

    protected void broadcast(Intent intent) {
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
        // The step closes once the broadcast is sent, whatever the receiver then does.
        dismiss();
    }

    /** A refusal (400, 401, 403) shows the server's message under the form; other errors go to ApiErrorHandler. */
    protected <T> void send(Call<T> call, final String apiName) {
        // Disabled to stop repeat taps while the call is pending; both callbacks enable it again.
        completeButton.setEnabled(false);
        ApiClient.logRequest("PasswordStepFragment", apiName);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                completeButton.setEnabled(true);
                ApiClient.logResponse("PasswordStepFragment", "Response", apiName, response.raw().request().url().toString(),
                        String.valueOf(response.code()), "");
                if (response.isSuccessful()) {
                    onSent();
                } else if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                    try {
                        // A body that is not ApiError JSON, or a missing body, throws, and the
                        // exception's own message is shown instead.
                        errorText.setText(new Gson().fromJson(response.errorBody().string(), ApiError.class).getMessage());
                    } catch (Exception e) {
                        errorText.setText(e.getMessage());
                    }
                } else {
                    // onResult is empty, so the handler's own handling is the only reaction.
                    new ApiErrorHandler(getContext(), getActivity()) {
                        @Override
                        public void onResult(String key, String message) {
                        }
                    }.handleResponse(response, apiName);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                completeButton.setEnabled(true);
                // Network failures take the same path, with only the request method passed on.
                new ApiErrorHandler(getContext(), getActivity()) {
                    @Override
                    public void onResult(String key, String message) {
                    }
                }.handleFailure(call.request().method(), t);
            }
        });
    }
}
