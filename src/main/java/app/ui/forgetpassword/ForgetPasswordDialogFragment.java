/*
 * Shows a full-screen step where the user enters an SMS verification code for one of three flows,
 * chosen by the static flowType. On view creation it requests a code. A successful send starts the
 * resend countdown run by CountdownHandler, which also shows and hides the loading overlay for
 * every request. The next button confirms the typed or SMS-filled code; on success it broadcasts
 * the result to the login screen's receivers and dismisses itself two seconds later. The static
 * setters must run before the view is created, because onViewCreated and the request methods read
 * those values.
 */
package app.ui.forgetpassword;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;

import base.BaseFragment;
import callback.ForgetPasswordCallback;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import errorhandler.ApiErrorHandler;
import app.login.LoginDialogFragment;
import model.ApiError;
import api.ApiClient;
import request.ConfirmCodeForMemberRequest;
import request.ConfirmCodeRequest;
import request.SendVerifyCodeForMemberRequest;
import request.SendVerifyCodeRequest;
import sms.SmsReceiver;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.ViewStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SmsReceiver.SmsListener so the receiver registered in onStart can fill the code field
 * through onVerifyCodeReceived.
 */
public class ForgetPasswordDialogFragment extends BaseFragment implements SmsReceiver.SmsListener {

    // ======================================================================================================
    // Static 靜態變數
    // ======================================================================================================
    private static String title;
    /**
     * Static, so one value is shared by every instance; the value set last through setAccount is
     * the one sent in every request and broadcast.
     */
    private static String account;
    /**
     * Digit-grouped form of account built by formatPhoneNumber, shown only in the hint text.
     */
    private static String maskedAccount;
    /**
     * Selects endpoints and the broadcast. The code reacts to "forget_password", "new_member" and
     * "verify_member"; any other value, including null, uses the generic endpoints and sends no
     * broadcast on success.
     */
    private static String flowType;
    /**
     * Passed through unchanged in the success broadcast as IsRequireFieldDone.
     */
    private static boolean requireFieldDone;

    // ======================================================================================================
    // Local 區域變數
    // ======================================================================================================
    private TextView titleView;
    private TextView hintView;
    private ImageView cancelImage;
    private ImageView backImage;
    /**
     * Package-private, like loadingImage and resendButton, because CountdownHandler and its
     * runnables change these views directly.
     */
    ViewGroup loadingLayout;
    ImageView loadingImage;
    private EditText verifyCodeInput;
    private Button nextButton;
    /**
     * One timestamp shared by the next and resend buttons, so a tap on either shortly after an
     * accepted tap on either is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Registered in onStart and unregistered in onDestroyView.
     */
    private SmsReceiver smsReceiver = new SmsReceiver();

    /**
     * Optional; called only when the user chooses to stop in the cancel dialog.
     */
    private ForgetPasswordCallback cancelCallback;
    Button resendButton;
    private TextView loadingText;
    // Countdown Set
    private Handler handler = new CountdownHandler(this, Looper.getMainLooper());

    // ======================================================================================================
    // Methods
    // ======================================================================================================
    private void finishWithResult() {
        // The broadcast goes through a fresh Handler rather than the countdown handler, so the
        // cancelCountdown call below, which empties the countdown handler's queue, does not drop
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;

                // Each branch picks the receiver action and a title; an empty or unknown flowType
                // returns without broadcasting, but the dismissal below still happens.
                if (!TextUtils.isEmpty(flowType) && flowType.equals("forget_password")) {
                    intent = new Intent(LoginDialogFragment.ACTION_SHOW_RESET_PASSWORD);
                    intent.putExtra("From", "forget_password");
                    intent.putExtra("Title", getContext().getString(R.string.step_forget_password_title));
                } else if (!TextUtils.isEmpty(flowType) && flowType.equals("new_member")) {
                    intent = new Intent(LoginDialogFragment.ACTION_SHOW_USER_INFO);
                    intent.putExtra("From", "new_member");
                    intent.putExtra("Title", getContext().getString(R.string.txt_register_complete));
                } else if (!TextUtils.isEmpty(flowType) && flowType.equals("verify_member")) {
                    intent = new Intent(LoginDialogFragment.ACTION_SHOW_USER_INFO);
                    intent.putExtra("From", "verify_member");
                    intent.putExtra("Title", title);
                } else {
                    return;
                }
                intent.putExtra("Account", account);
                // The code is read when this runnable runs, not when finishWithResult was called.
                intent.putExtra("ConfirmCode", verifyCodeInput.getText().toString());
                intent.putExtra("IsRequireFieldDone", requireFieldDone);
                // Restricting the broadcast to this app's package limits delivery of the account
                // and code to this app's own receivers.
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
            }
        }, 0);

        // Stops the countdown ticks so they no longer update the resend button while the dialog
        // waits to close.
        cancelCountdown();
        // Dismissal comes 2000 ms after the broadcast is posted, and the dialog stays visible in
        // the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ForgetPasswordDialogFragment.this.onDismiss();
            }
        }, 2000);

    }

    // 監聽輸入框變化
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button turns on at four or more characters: "123" leaves it disabled and "1234"
            // enables it. Text filled from an SMS passes through here too.
            nextButton.setEnabled(!TextUtils.isEmpty(s) && s.length() >= 4);
        }
    };

    // 監聽按鈕事件
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back is consumed on both key-down and key-up, so the system does not handle it. Only
            // the key-up triggers the cancel image's click, which opens the cancel dialog once per
            // press.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    cancelImage.performClick();
                }
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Cancel and back both open the confirmation dialog; only next and resend are
            // rate-limited.
            switch (v.getId()) {
                case R.id.img_cancel:
                    showCancelDialog();
                    break;
                case R.id.img_back:
                    if (!TextUtils.isEmpty(flowType) && flowType.equals("new_member")) {
                    }
                    showCancelDialog();
                    break;
                case R.id.btn_step_next:
                    // Example: an accepted tap at t=5000 ms blocks both buttons while currentTime
                    // - 5000 is at most 1000, so a tap at 6000 is ignored and one at 6001 is
                    // accepted.
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        // forget_password confirms through the member endpoint; every other flow
                        // uses the generic one.
                        if (!TextUtils.isEmpty(flowType) && flowType.equals("forget_password")) {
                            confirmCodeForMember();
                        } else {
                            confirmCode();
                        }
                    }
                    break;
                case R.id.btn_step_resend:
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        // The button stays disabled, because the countdown started next disables
                        // it again on every tick until the reset re-enables it.
                        v.setEnabled(false);
                        // The countdown starts before the request, so it runs whether or not the
                        // send succeeds. On success the send method calls startCountdown again,
                        // which drops the pending tick and continues from the current
                        // remainingMillis rather than from three minutes.
                        startCountdown();
                        if (!TextUtils.isEmpty(flowType) && flowType.equals("forget_password")) {
                            sendVerifyCodeForMember();
                        } else {
                            // isFromResend set to true always selects the verify endpoint, even in
                            // the new_member flow.
                            sendVerifyCode(true);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds two buttons: continue only closes the confirmation, and stop abandons the whole flow.
     */
    private void showCancelDialog() {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        confirmDialogFragment.setMessage(getString(R.string.text_forget_password_cancel_flow));
        DialogButton btnContinue = new DialogButton(
                getContext().getString(R.string.text_forget_password_flow＿continue),
                0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialogFragment.dismiss();
                    }
                });
        btnContinue.setTextColor(Color.parseColor(AppConfig.themeColor));
        confirmDialogFragment.addButton("CONFIRM", btnContinue);

        DialogButton btnNext = new DialogButton(
                getContext().getString(R.string.text_forget_password_flow＿stop),
                0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the field first also disables the next button through
                        // codeWatcher.
                        verifyCodeInput.setText("");
                        confirmDialogFragment.dismiss();
                        if(cancelCallback != null){
                            // Null-checked because setCancelCallback is optional.
                            cancelCallback.onCancel();
                        }
                        ForgetPasswordDialogFragment.this.onDismiss();
                    }
                });
        btnNext.setTextColor(Color.parseColor(AppConfig.themeColor));
        confirmDialogFragment.addButton("CANCEL", btnNext);
        confirmDialogFragment.show(getFragmentManager(),"ForgetPasswordDialogFragment");
    }

    /**
     * Sends the account and the typed code to the generic confirm endpoint asynchronously. The
     * loading overlay is shown before the call and hidden on every response or failure.
     */
    private void confirmCode() {
        showLoading();
        ApiClient.init();
        API_command apiCommand = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("ForgetPasswordDialogFragment", "ForgetPassword_confirmCodeAPI");
        // The code is sent exactly as typed, with no trimming; the four-character minimum comes
        // only from codeWatcher.
        Call<Object> call = apiCommand.confirmCode(AppConfig.apiKey, new ConfirmCodeRequest(account, verifyCodeInput.getText().toString()));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Hiding first means every exit from this callback, including the early returns,
                // leaves the overlay hidden.
                hideLoading();
                String result = "";
                if (response.isSuccessful()) {
                    // A successful response with an error body is only logged; it neither finishes
                    // the flow nor shows a message.
                    if (response.errorBody() != null) {
                        try {
                            result = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        AppLog.debug("ForgetPasswordDialogFragment", result);
                    } else {
                        if (response.body() != null) {
                            try {
                                // The body is serialized with Gson only for the log. Its content
                                // does not decide success; a 2xx status does.
                                result = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        // Only this path ends the step: it broadcasts the code and dismisses the
                        // dialog.
                        finishWithResult();
                    }
                } else {
                    String body = null;

                    if (response.errorBody() != null) {
                        try {
                            // The error body is read once into body, because a response body
                            // stream can be consumed only once, and it is reused below for
                            // parsing.
                            body = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The log receives an empty string here instead of the error body.
                    ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeAPI", response.raw().request().url().toString(), String.valueOf(response.code()), "");

                    // A status of 400, 401 or 403 is parsed as an ApiError JSON body and shown as
                    // a toast; every other status goes to ApiErrorHandler.
                    if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        // The fragment may be detached by the time the response arrives; without a
                        // context no toast can be shown.
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            // If body is null or empty, Gson returns null and getCode throws, so
                            // the catch shows the exception message instead; malformed JSON ends
                            // in the same catch.
                            ApiError error = new Gson().fromJson(body, ApiError.class);
                            int errorCode = error.getCode();
                            String errorMessage = error.getMessage();
                            // Known codes map to localized strings. Any other code is shown raw
                            // with the server message, e.g. code -5 with message "x" shows "-5 x".
                            if (errorCode == -10002) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10002), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10040) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10040), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10042) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10042), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10045) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10045), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10046) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10046), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), errorCode + " " + errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppLog.error("ForgetPasswordDialogFragment", "onFailure code = " + response.code());
                        // onResult is left empty, so this callback adds nothing beyond what
                        // handleResponse itself does.
                        new ApiErrorHandler(getContext(), getActivity()) {
                            @Override
                            public void onResult(String key, String message) {
                            }
                        }.handleResponse(response, "ForgetPassword_confirmCodeAPI");
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // onFailure covers errors with no HTTP response, so the URL and status fields are
                // logged empty.
                ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeAPI", "", "", t.getMessage());
                AppLog.debug("ForgetPasswordDialogFragment", "onFailure " + t.getMessage());
                new ApiErrorHandler(getContext(), getActivity()) {
                    @Override
                    public void onResult(String s, String s1) {
                    }
                }.handleFailure(call.request().method(), t);
                // Here the overlay is hidden last, after the error handler has run.
                hideLoading();
            }
        });
    }

    /**
     * Same request flow as confirmCode, but against the member endpoint with a
     * ConfirmCodeForMemberRequest. It is used only for forget_password, and success likewise ends
     * the step through finishWithResult.
     */
    private void confirmCodeForMember() {
        showLoading();
        ApiClient.init();
        API_command apiCommand = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("ForgetPasswordDialogFragment", "ForgetPassword_confirmCodeForMemberAPI");
        Call<Object> call = apiCommand.confirmCodeForMember(AppConfig.apiKey, new ConfirmCodeForMemberRequest(account, verifyCodeInput.getText().toString()));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                hideLoading();
                String result = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            result = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeForMemberAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        AppLog.debug("ForgetPasswordDialogFragment", result);
                    } else {
                        if (response.body() != null) {
                            try {
                                result = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeForMemberAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        finishWithResult();
                    }
                } else {
                    String body = null;

                    if (response.errorBody() != null) {
                        try {
                            body = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeForMemberAPI", response.raw().request().url().toString(), String.valueOf(response.code()), "");

                    if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            ApiError error = new Gson().fromJson(body, ApiError.class);
                            int errorCode = error.getCode();
                            String errorMessage = error.getMessage();
                            // Same code-to-string mapping as in confirmCode; the two lists are
                            // separate, so a change to one does not reach the other.
                            if (errorCode == -10002) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10002), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10040) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10040), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10042) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10042), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10045) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10045), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10046) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10046), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), errorCode + " " + errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppLog.error("ForgetPasswordDialogFragment", "onFailure code = " + response.code());
                        new ApiErrorHandler(getContext(), getActivity()) {
                            @Override
                            public void onResult(String key, String message) {
                            }
                        }.handleResponse(response, "ForgetPassword_confirmCodeForMemberAPI");
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_confirmCodeForMemberAPI", "", "", t.getMessage());
                AppLog.debug("ForgetPasswordDialogFragment", "onFailure " + t.getMessage());
                new ApiErrorHandler(getContext(), getActivity()) {
                    @Override
                    public void onResult(String s, String s1) {
                    }
                }.handleFailure(call.request().method(), t);
                hideLoading();
            }
        });
    }

    /**
     * Requests a verification code for account. Success starts the resend countdown; an error
     * leaves the countdown as it was.
     */
    private void sendVerifyCode(boolean isFromResend) {
        showLoading();
        ApiClient.init();
        API_command apiCommand = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("ForgetPasswordDialogFragment", "ForgetPassword_SendVerifyCodeAPI");
        Call<Object> call;
        // Endpoint choice: a resend always uses the verify endpoint. The first send uses the new
        // endpoint for new_member and the verify endpoint for every other flow.
        if (isFromResend) {
            call = apiCommand.sendVerifyCode_verify(AppConfig.apiKey, new SendVerifyCodeRequest(account));
        } else if (!TextUtils.isEmpty(flowType) && flowType.equals("new_member")) {
            call = apiCommand.sendVerifyCode_new(AppConfig.apiKey, new SendVerifyCodeRequest(account));
        } else {
            call = apiCommand.sendVerifyCode_verify(AppConfig.apiKey, new SendVerifyCodeRequest(account));
        }
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                hideLoading();
                String result = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            result = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        AppLog.debug("ForgetPasswordDialogFragment", result);
                    } else {
                        if (response.body() != null) {
                            try {
                                result = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        // The countdown starts only after the server accepts the send, so on first
                        // open the resend button keeps its inflated state until then.
                        startCountdown();
                    }
                } else {
                    String body = null;

                    if (response.errorBody() != null) {
                        try {
                            body = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeAPI", response.raw().request().url().toString(), String.valueOf(response.code()), "");

                    if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            ApiError error = new Gson().fromJson(body, ApiError.class);
                            int errorCode = error.getCode();
                            String errorMessage = error.getMessage();
                            if (errorCode == -10002) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10002), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10040) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10040), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -60000014) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_60000014), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), errorCode + " " + errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppLog.error("ForgetPasswordDialogFragment", "onFailure code = " + response.code());
                        new ApiErrorHandler(getContext(), getActivity()) {
                            @Override
                            public void onResult(String key, String message) {
                            }
                        }.handleResponse(response, "ForgetPassword_SendVerifyCodeAPI");
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeAPI", "", "", t.getMessage());
                AppLog.debug("ForgetPasswordDialogFragment", "onFailure " + t.getMessage());
                new ApiErrorHandler(getContext(), getActivity()) {
                    @Override
                    public void onResult(String s, String s1) {
                    }
                }.handleFailure(call.request().method(), t);
                hideLoading();
            }
        });
    }

    /**
     * Member-endpoint counterpart of sendVerifyCode, used for forget_password both on first open
     * and on resend; success starts the countdown.
     */
    private void sendVerifyCodeForMember() {
        showLoading();
        ApiClient.init();
        API_command apiCommand = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("ForgetPasswordDialogFragment", "ForgetPassword_SendVerifyCodeForMemberAPI");
        Call<Object> call = apiCommand.sendVerifyCodeForMember(AppConfig.apiKey, new SendVerifyCodeForMemberRequest(account));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                hideLoading();
                String result = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            result = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeForMemberAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        AppLog.debug("ForgetPasswordDialogFragment", result);
                    } else {
                        if (response.body() != null) {
                            try {
                                result = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeForMemberAPI", response.raw().request().url().toString(), String.valueOf(response.code()), result);
                        // After a resend tap the countdown is already running, so this call
                        // continues it rather than restarting from three minutes.
                        startCountdown();
                    }
                } else {
                    String body = null;

                    if (response.errorBody() != null) {
                        try {
                            body = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeForMemberAPI", response.raw().request().url().toString(), String.valueOf(response.code()), "");

                    if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            ApiError error = new Gson().fromJson(body, ApiError.class);
                            int errorCode = error.getCode();
                            String errorMessage = error.getMessage();
                            if (errorCode == -10002) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10002), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -10040) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_10040), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == -60000014) {
                                Toast.makeText(getContext(), getContext().getString(R.string.txt_cancel_subscribe_err_60000014), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), errorCode + " " + errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppLog.error("ForgetPasswordDialogFragment", "onFailure code = " + response.code());
                        new ApiErrorHandler(getContext(), getActivity()) {
                            @Override
                            public void onResult(String key, String message) {
                            }
                        }.handleResponse(response, "ForgetPassword_SendVerifyCodeForMemberAPI");
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A failed send leaves the countdown untouched; after a resend tap it keeps
                // running.
                ApiClient.logResponse("ForgetPasswordDialogFragment", "Response", "ForgetPassword_SendVerifyCodeForMemberAPI", "", "", t.getMessage());
                AppLog.debug("ForgetPasswordDialogFragment", "onFailure " + t.getMessage());
                new ApiErrorHandler(getContext(), getActivity()) {
                    @Override
                    public void onResult(String s, String s1) {
                    }
                }.handleFailure(call.request().method(), t);
                hideLoading();
            }
        });
    }

    /**
     * Groups the digits as the first four, the middle and the last three: "0123-456-789" becomes
     * "0123 456 789", "12345" stays "12345", and "1234567" becomes "1234  567" with two spaces
     * around an empty middle. number must not be null.
     */
    private static String formatPhoneNumber(String number) {
        // Every non-digit, including a leading plus sign, is dropped before grouping.
        String digits = number.replaceAll("[^0-9]", "");

        int part1Length = 4;
        int part3Length = 3;

        // Too short for the three-part layout
        if (digits.length() < part1Length + part3Length) {
            return digits;
        }

        // At least zero here, because shorter inputs returned above.
        int part2Length = digits.length() - part1Length - part3Length;

        return digits.substring(0, part1Length) + " " +
                digits.substring(part1Length, part1Length + part2Length) + " " +
                digits.substring(part1Length + part2Length);
    }

    /**
     * The listener is attached before registration, so any received message reaches
     * onVerifyCodeReceived.
     */
    private void registerSmsReceiver() {
        smsReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Integer.MAX_VALUE is the highest priority value, placing this receiver first among
        // ordered receivers of the broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE); // 確保優先接收
        getContext().registerReceiver(smsReceiver, intentFilter);
    }

    private void unregisterSmsReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch logs it so that teardown continues.
        try {
            if (smsReceiver != null) {
                getContext().unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            AppLog.info("ForgetPasswordDialogFragment", "[EXCEPTION] e : " + e.getMessage());
        }
    }

    // ======================================================================================================
    // Setter / Getter
    // ======================================================================================================
    public static void setTitleText(String titleText) {
        // Read in onViewCreated for the title view and again in the verify_member broadcast.
        ForgetPasswordDialogFragment.title = titleText;
    }

    public static void setFlowType(String flowType) {
        ForgetPasswordDialogFragment.flowType = flowType;
    }

    /**
     * Also derives maskedAccount, so phoneNum must be non-null. It must be set before the view is
     * created for the hint to show it.
     */
    public static void setAccount(String phoneNum) {
        ForgetPasswordDialogFragment.account = phoneNum;
        ForgetPasswordDialogFragment.maskedAccount = formatPhoneNumber(ForgetPasswordDialogFragment.account);
    }

    public static void setRequireFieldDone(boolean requireFieldDone){
        ForgetPasswordDialogFragment.requireFieldDone = requireFieldDone;
    }

    /**
     * An instance field, unlike the static flow settings, so it must be set on each new fragment.
     */
    public void setCancelCallback(ForgetPasswordCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public double getWidthRatio() {
        return 1;
    }

    @Override
    public double getHeightRatio() {
        return 1;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Pairs with unregisterSmsReceiver in onDestroyView.
        registerSmsReceiver();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_register_verify_code, container, false);
    }

    /**
     * Binds and styles the views, then immediately requests the first code. Every view that the
     * loading overlay and countdown touch is bound before the request's messages are handled.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        cancelImage = view.findViewById(R.id.img_cancel);
        cancelImage.setOnClickListener(clickListener);
        ViewStyler.tintImage(cancelImage, Color.parseColor(AppConfig.themeColor));
        backImage = view.findViewById(R.id.img_back);
        backImage.setOnClickListener(clickListener);
        ViewStyler.tintImage(backImage, Color.parseColor(AppConfig.themeColor));
        titleView = view.findViewById(R.id.title);
        titleView.setText(title);
        hintView = view.findViewById(R.id.hint);
        // maskedAccount fills the format placeholder of the hint string.
        hintView.setText(String.format(getContext().getString(R.string.txt_sended_verify_code), maskedAccount));
        loadingLayout = view.findViewById(R.id.layoutLoading);
        loadingImage = view.findViewById(R.id.loading_image);
        loadingText = view.findViewById(R.id.loading_txt);
        // The loading text is hidden; only the animated image shows while loading.
        loadingText.setVisibility(View.INVISIBLE);
        verifyCodeInput = view.findViewById(R.id.editText_verify);
        verifyCodeInput.addTextChangedListener(codeWatcher);
        nextButton = view.findViewById(R.id.btn_step_next);
        nextButton.setOnClickListener(clickListener);
        nextButton.setTextColor(ButtonStyles.createStates(
                getContext().getResources().getColor(R.color.color_button_disable)
                , getContext().getResources().getColor(R.color.color_button_content)
                , getContext().getResources().getColor(R.color.color_button_content)
                , getContext().getResources().getColor(R.color.color_button_content)
                , getContext().getResources().getColor(R.color.color_button_content)
        ));
        ViewStyler.setBackground(nextButton, ButtonStyles.rounded(10, Color.parseColor(AppConfig.themeColor), getContext().getResources().getColor(R.color.color_disable_background)));

        resendButton = view.findViewById(R.id.btn_step_resend);
        resendButton.setOnClickListener(clickListener);
        resendButton.setTextColor(ButtonStyles.createStates(
                getContext().getResources().getColor(R.color.color_button_disable)
                , Color.parseColor(AppConfig.themeColor)
                , Color.parseColor(AppConfig.themeColor)
                , Color.parseColor(AppConfig.themeColor)
                , Color.parseColor(AppConfig.themeColor)
        ));
        ViewStyler.setBackground(resendButton, ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.themeColor), getContext().getResources().getColor(R.color.color_disable_background)));
        view.setOnKeyListener(keyListener);
        // First send: forget_password uses the member endpoint; other flows call
        // sendVerifyCode(false), whose endpoint depends on flowType.
        if (!TextUtils.isEmpty(flowType) && flowType.equals("forget_password")) {
            sendVerifyCodeForMember();
        } else {
            sendVerifyCode(false);
        }

        // The keyboard opens one second after creation, independently of the send request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(verifyCodeInput);
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops SMS delivery and drops pending countdown and loading messages, so no queued tick
        // changes the button of the destroyed view.
        unregisterSmsReceiver();
        cancelCountdown();
    }

    /**
     * The what values 100, -100 and 0 must match the cases in CountdownHandler.handleMessage; any
     * other value would reset the countdown.
     */
    public void showLoading() {
        // Sending a message instead of touching the views lets these methods be called from any
        // thread, because the handler runs on the main looper.
        handler.sendEmptyMessage(100);
    }

    public void hideLoading() {
        handler.sendEmptyMessage(-100);
    }

    public void startCountdown() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Removes every pending message and posted runnable, including a queued loading show or hide,
     * not only countdown ticks. The resend button keeps its last text and enabled state.
     */
    public void cancelCountdown() {
        // 清除所有待處理的消息
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onVerifyCodeReceived(String code) {
        AppLog.info("ForgetPasswordDialogFragment", "[SMS] Verify Code received");
        // Only fills the field: codeWatcher enables next for four or more characters, and nothing
        // confirms the code automatically.
        verifyCodeInput.setText(code);
    }
}
