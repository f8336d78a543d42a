/*
 * Inflates the settings page with a back icon tinted in the theme colour and a logout row. Logout
 * asks for confirmation, then calls the server's logout with the current token. The response and
 * the failure callback both run endSession, which clears the stored session through MainActivity
 * and nulls the token and member fields in AppConfig. When the fragment is still attached, it then
 * returns to the root page.
 */
package webdialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import api.ApiClient;
import app.util.ResourceUtils;
import app.util.ViewStyler;
import base.BaseFragment;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The settings page: logging out, after the member confirms. The server ends the session, and the
 * app forgets it however the server answers.
 */
public class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ImageView back = view.findViewById(R.id.img_cancel);
        // AppConfig.themeColor must be a string that Color.parseColor accepts, such as "#FF5722";
        // any other string makes parseColor throw.
        ViewStyler.tintImage(back, Color.parseColor(AppConfig.themeColor));
        back.setOnClickListener(v -> goBack());
        view.findViewById(R.id.txt_logout).setOnClickListener(v -> confirmLogout());
        return view;
    }

    private void confirmLogout() {
        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
        confirmDialog.setTitle(getString(R.string.txt_logout));
        confirmDialog.setMessage(getString(R.string.txt_logout_message));
        confirmDialog.addButton("CANCEL", new DialogButton(getString(R.string.default_text_cancel)));
        // Only this button carries an action: it closes the dialog before the logout request
        // starts.
        DialogButton logoutButton = new DialogButton(getString(R.string.txt_logout), 0, v -> {
            confirmDialog.dismiss();
            logout();
        });
        logoutButton.setTextColor(Color.parseColor(AppConfig.themeColor));
        confirmDialog.addButton("CONFIRM", logoutButton);
        confirmDialog.show(getChildFragmentManager(), "SettingFragment");
    }

    private void logout() {
        // The activity is captured before the request. When the callback runs, the fragment may be
        // detached, and requireActivity would then throw.
        MainActivity main = (MainActivity) requireActivity();
        ApiClient.init();
        ApiClient.retrofit.create(API_command.class).logout(AppConfig.token).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                endSession(main);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                endSession(main);
            }
        });
    }

    private void endSession(MainActivity main) {
        // MainActivity.logout clears sessionId and the preferences (keeping a remembered account);
        // the rest of what LoginProcess kept is cleared here.
        main.logout(Boolean.valueOf(ResourceUtils.getValue(main, "remember_pwd", "boolean")));
        // These run after main.logout, so the cleared fields cannot be used by anything that
        // logout triggers.
        AppConfig.token = AppConfig.accessToken = AppConfig.userToken = AppConfig.authToken = null;
        AppConfig.loginToken = AppConfig.sessionToken = null;
        AppConfig.memberId = AppConfig.userId = AppConfig.customerId = AppConfig.memberNo = AppConfig.userName = null;
        // The loaded flags are reset with the tokens, so the next login does not treat the old
        // member's data as current.
        AppConfig.accountLoaded = AppConfig.passcardLoaded = false;
        // If the answer arrives after the fragment is gone, the session is still cleared but
        // navigation is skipped.
        if (isAdded()) {
            main.popToRoot();
        }
    }
}
