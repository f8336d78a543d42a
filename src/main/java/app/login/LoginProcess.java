/*
 * Runs one asynchronous login call through Retrofit and reports through three abstract hooks:
 * onLoginEvent right after the request is queued, then exactly one of onLoginSuccess or
 * onLoginFailed from the callback. A successful reply is written twice, into AppConfig's static
 * fields for the running app and into preferences through ResourceUtils, and restoreSession reads
 * the same keys back on a later start. Both paths store the token through useToken, so all of
 * AppConfig's token fields hold the same value.
 */
package app.login;

import android.content.Context;
import android.widget.Toast;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import api.ApiClient;
import app.util.AppLog;
import app.util.HashUtil;
import app.util.ResourceUtils;
import config.AppConfig;
import model.ApiError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs a member in: sends the account and the password's MD5, keeps the session the server answers
 * with in AppConfig and in the preferences the screens read, and remembers the account, and with
 * remember also the password, for the login form. A refused login shows the server's message.
 */
public abstract class LoginProcess {
    private static final String TAG = "LoginProcess";
    private final Context context;

    public LoginProcess(Context context) {
        this.context = context;
    }

    public abstract void onLoginFailed();

    public abstract void onLoginSuccess();

    /** Called once the login request has gone out. */
    public abstract void onLoginEvent();

    public void login(final String account, final String password, final boolean remember) {
        // ApiClient.init runs before ApiClient.retrofit is read, so the API interface is built
        // from an initialised client.
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest(TAG, "LoginAPI");
        api.login(account, HashUtil.hash(password)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiClient.logResponse(TAG, "Response", "LoginAPI", response.raw().request().url().toString(),
                        String.valueOf(response.code()), "");
                // Success needs a 2xx status and a body; a 2xx reply with no body falls through to
                // the failure path.
                if (response.isSuccessful() && response.body() != null) {
                    saveSession(response.body(), account, password, remember);
                    onLoginSuccess();
                    return;
                }
                // The generic message stays if the error body is missing or does not parse as an
                // ApiError, since any exception there is caught and only logged.
                String message = context.getString(R.string.err_msg_try_again);
                try {
                    message = new Gson().fromJson(response.errorBody().string(), ApiError.class).getMessage();
                } catch (Exception e) {
                    AppLog.warn(TAG, "login error body: " + e.getMessage());
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                onLoginFailed();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLog.warn(TAG, "onFailure " + t.getMessage());
                Toast.makeText(context, context.getString(R.string.err_msg_try_again), Toast.LENGTH_SHORT).show();
                onLoginFailed();
            }
        });
        // Runs before the response arrives, because enqueue does not wait.
        onLoginEvent();
    }

    private void saveSession(JsonObject session, String account, String password, boolean remember) {
        // Every field goes through text, so a missing or JSON-null key stores null, and a numeric
        // memberId of 42 is stored as "42".
        String token = text(session, "token");
        useToken(token);
        AppConfig.memberId = text(session, "memberId");
        AppConfig.userId = text(session, "userId");
        AppConfig.customerId = text(session, "customerId");
        AppConfig.memberNo = text(session, "memberNo");
        AppConfig.userName = text(session, "name");
        AppConfig.isGuest = false;

        ResourceUtils.setValue(context, "sessionId", token, "string");
        ResourceUtils.setValue(context, "userId", AppConfig.userId, "string");
        ResourceUtils.setValue(context, "member_name", AppConfig.userName, "string");
        ResourceUtils.setValue(context, "memberId", AppConfig.memberId, "string");
        ResourceUtils.setValue(context, "customerId", AppConfig.customerId, "string");
        ResourceUtils.setValue(context, "memberNo", AppConfig.memberNo, "string");
        ResourceUtils.setValue(context, "member_account", account, "string");
        // The account is kept under both member_account and phone_number.
        ResourceUtils.setValue(context, "phone_number", account, "string");
        ResourceUtils.setValue(context, "remember_pwd", String.valueOf(remember), "boolean");
        // Without remember, null is written in place of the password.
        ResourceUtils.setValue(context, "member_password", remember ? password : null, "string");
    }

    /** A new start of the app: the session that the preferences keep goes back into AppConfig. */
    public static void restoreSession(Context context) {
        String token = ResourceUtils.getValue(context, "sessionId", "string");
        // No saved token means no saved session: AppConfig is left as it was, guest state
        // included.
        if (token == null) {
            return;
        }
        useToken(token);
        AppConfig.memberId = ResourceUtils.getValue(context, "memberId", "string");
        AppConfig.userId = ResourceUtils.getValue(context, "userId", "string");
        AppConfig.customerId = ResourceUtils.getValue(context, "customerId", "string");
        AppConfig.memberNo = ResourceUtils.getValue(context, "memberNo", "string");
        AppConfig.userName = ResourceUtils.getValue(context, "member_name", "string");
        AppConfig.isGuest = false;
    }

    /** The session token under every name the screens read it by. */
    private static void useToken(String token) {
        // Seven fields receive the same token in one chained assignment.
        AppConfig.sessionId = AppConfig.token = AppConfig.accessToken = AppConfig.userToken = token;
        AppConfig.authToken = AppConfig.loginToken = AppConfig.sessionToken = token;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key and JSON null both give null; other values come back as Gson's string
        // form.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
