/*
 * Issues three member-related Retrofit calls (fetch member info, update it, fetch base settings)
 * and reports each outcome to a subclass through onResponseSuccess or onRequestFailed. Each method
 * calls ApiClient.init before creating the API_command service from ApiClient.retrofit, logs the
 * request and enqueues the call, so the callbacks run asynchronously. Every response path logs
 * through ApiClient.logResponse, and failures show an ErrorDialog2 or a toast before
 * onRequestFailed. The shared callback field is what those dialogs receive; it turns a dialog
 * result into an ErrorDialog built from a text view's tags.
 */
package member;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.net.SocketTimeoutException;

import api.ApiClient;
import config.AppConfig;
import request.MemberInfoRequest;
import model.ApiError;
import setting.BaseSettingResponse2;
import member.MemberInfoResponse;
import action.ActionData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppLog;
import app.util.Callback2;
import app.util.ErrorDialog;
import app.util.ErrorDialog2;

public abstract class MemberCommand {
    private static final String TAG = "Member_Command";

    /**
     * Used for every dialog, toast and string lookup inside the callbacks, so it must still be a
     * usable UI context when a response arrives.
     */
    private Context context;
    /**
     * Receives the body as Object, and the subclass casts it to the type of the call it made:
     * MemberInfoResponse, the Gson-built object from the update call, or BaseSettingResponse2. The
     * body can be null on a 2xx response with no content.
     */
    public abstract void onResponseSuccess(Object resp);
    public abstract void onRequestFailed();

    public MemberCommand(Context context) {
        this.context = context;
    }

    /**
     * Passed to every ErrorDialog2 shown here. onResult expects an ActionData and a TextView that
     * carries two tags under tag_first and tag_second, and uses them to open an ErrorDialog; other
     * argument types throw ClassCastException. onComplete does nothing.
     */
    private Callback2 callback = new Callback2() {
        @Override
        public void onResult(Object actionView, Object view) {
            ActionData actionData = (ActionData) actionView;
            TextView textView = (TextView) view;
            new ErrorDialog(context, actionData, textView.getTag(R.id.tag_first), textView.getTag(R.id.tag_second));
        }

        @Override
        public void onComplete() {

        }
    };

    // 取得會員資料回傳值
    public void fetchMemberInfo() {
        // Only fetchMemberInfo sets ApiClient's loading flag; the other two requests leave it as
        // it is.
        ApiClient.setLoading(true);
        ApiClient.init();
        API_command service = ApiClient.retrofit.create(API_command.class);

        final String methodName = "GetMemberInfoAPI";
        ApiClient.logRequest(TAG, methodName);
        // Both the member id and the token are read from AppConfig when the call is made, so they
        // must already be set.
        service.getMemberInfo(AppConfig.memberId, AppConfig.token).enqueue(new Callback<MemberInfoResponse>() {
            @Override
            public void onFailure(Call<MemberInfoResponse> call, Throwable t) {
                ApiClient.logResponse(TAG, "Response", methodName,
                        "", "", t.getMessage());

                AppLog.info(TAG, "onFailure " + t.getMessage());
                new ErrorDialog2(context, callback, false, false, null, 0);
                onRequestFailed();
            }

            @Override
            public void onResponse(Call<MemberInfoResponse> call, Response<MemberInfoResponse> response) {
                if(response.isSuccessful()) {
                    // Retrofit leaves errorBody null on a 2xx response, so this branch is not
                    // normally taken. If it were, only a log would be written and neither
                    // onResponseSuccess nor onRequestFailed would be called.
                    if(response.errorBody() != null) {
                        String errorMessage = "";
                        try {
                            errorMessage = response.errorBody().string() ;
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse(TAG, "Response", methodName,
                                response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);
                        AppLog.info(TAG, errorMessage);
                    } else if(response.errorBody() == null) {
                        String json = "";
                        if(response.body() != null) {
                            // The body is serialised again with Gson only for the log; if that
                            // fails, json stays empty and success is still reported.
                            try {json = new Gson().toJson(response.body());} catch(Exception e) {e.printStackTrace();}
                        }
                        ApiClient.logResponse(TAG, "Response", methodName,
                                response.raw().request().url().toString(), String.valueOf(response.code()), json);
                        onResponseSuccess(response.body());
                    }
                } else if(!response.isSuccessful()) {
                    // Stays null when there is no error body. ResponseBody.string() consumes the
                    // body, so it is read once here and reused for parsing below; an IOException
                    // only prints a trace.
                    String errorMessage = null;
                    if(response.errorBody() != null) {
                        try {
                            errorMessage = response.errorBody().string() ;
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse(TAG, "Response", methodName,
                            response.raw().request().url().toString(), String.valueOf(response.code()), "");

                    // Only 400, 401 and 403 are parsed as ApiError JSON and shown as a toast. The
                    // three codes compared below each map to their own string resource, and any
                    // other code shows as the code followed by the message. A null error body
                    // makes fromJson return null and getCode throw, so the catch toasts the
                    // exception's message instead. Other statuses, such as 500, get a generic
                    // ErrorDialog2.
                    if(response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        try {
                            ApiError apiError = new Gson().fromJson(errorMessage, ApiError.class);
                            int errCode = apiError.getCode();
                            String errMessage = apiError.getMessage();

                            if(errCode == -10002) {
                                Toast.makeText(context, context.getString(R.string.txt_cancel_subscribe_err_10002), Toast.LENGTH_SHORT).show();
                            } else if(errCode == -10040) {
                                Toast.makeText(context, context.getString(R.string.txt_cancel_subscribe_err_10040), Toast.LENGTH_SHORT).show();
                            } else if(errCode == -10045) {
                                Toast.makeText(context, context.getString(R.string.txt_cancel_subscribe_err_10045), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context,  errCode + " " + errMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ee) {
                            Toast.makeText(context, ee.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppLog.warn(TAG, "onFailure code = " + response.code());
                        new ErrorDialog2(context, callback, false, false, null, 0);
                    }

                    // Runs once for every non-2xx response, after the toast or dialog.
                    onRequestFailed();
                }
            }
        });
    }

    // 更新會員資料
    public void updateMemberInfo(MemberInfoRequest body) {
        // Sends only the token and the caller's body. With the response typed as Object, Gson
        // turns a JSON object into a map, and that map is what onResponseSuccess receives.
        ApiClient.init();
        API_command service = ApiClient.retrofit.create(API_command.class);

        final String methodName = "SetMemberInfoAPI";
        ApiClient.logRequest(TAG, methodName);
        service.setMemberInfo(AppConfig.token, body).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ApiClient.logResponse(TAG, "Response", methodName,
                        "", "", t.getMessage());

                AppLog.info(TAG, "onFailure " + t.getMessage());
                // A timeout picks a different ErrorDialog2 variant from other transport failures;
                // the last argument is the only difference.
                if(t instanceof SocketTimeoutException) {
                    new ErrorDialog2(context, callback, false, false, null, 2);
                } else {
                    new ErrorDialog2(context, callback, false, false, null, 1);
                }

                onRequestFailed();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if(response.isSuccessful()) {
                        if(response.errorBody() != null) {
                            String errorMessage = "";
                            try {
                                errorMessage = response.errorBody().string();
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                            ApiClient.logResponse(TAG, "Response", methodName,
                                    response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);
                            AppLog.info(TAG, errorMessage);
                    } else {
                            String json = "";
                            if (response.body() != null) {
                                try {
                                    json = new Gson().toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        ApiClient.logResponse(TAG, "Response", methodName,
                                response.raw().request().url().toString(), String.valueOf(response.code()), json);
                        onResponseSuccess(response.body());
                    }
                } else if(!response.isSuccessful()) {
                    String errorMessage = null;
                    if(response.errorBody() != null) {
                        try {
                            errorMessage = response.errorBody().string() ;
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse(TAG, "Response", methodName,
                            response.raw().request().url().toString(), String.valueOf(response.code()), "");

                    // Uses the same ApiError toast mapping as fetchMemberInfo. Any other non-2xx
                    // status gets the dialog variant used for a non-timeout transport failure.
                    if(response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        try {
                            ApiError apiError = new Gson().fromJson(errorMessage, ApiError.class);
                            int errCode = apiError.getCode();
                            String errMessage = apiError.getMessage();

                            if(errCode == -10002) {
                                Toast.makeText(context, context.getString(R.string.txt_cancel_subscribe_err_10002), Toast.LENGTH_SHORT).show();
                            } else if(errCode == -10040) {
                                Toast.makeText(context, context.getString(R.string.txt_cancel_subscribe_err_10040), Toast.LENGTH_SHORT).show();
                            } else if(errCode == -10045) {
                                Toast.makeText(context, context.getString(R.string.txt_cancel_subscribe_err_10045), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context,  errCode + " " + errMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ee) {
                            Toast.makeText(context, ee.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new ErrorDialog2(context, callback, false, false, null, 1);
                    }

                    onRequestFailed();
                }
            }
        });
    }

    /**
     * Delivers a BaseSettingResponse2 to onResponseSuccess, so a subclass that also calls the
     * member methods has to tell the bodies apart by type.
     */
    public void fetchBaseSettings() {
        ApiClient.init();
        API_command service = ApiClient.retrofit.create(API_command.class);

        final String methodName = "GetBaseSettingV3API";
        ApiClient.logRequest(TAG, methodName);
        service.getBaseSettingV3(AppConfig.token).enqueue(new Callback<BaseSettingResponse2>() {
            @Override
            public void onFailure(Call<BaseSettingResponse2> call, Throwable t) {
                ApiClient.logResponse(TAG, "Response", methodName,
                        "", "", t.getMessage());

                AppLog.info(TAG, "onFailure " + t.getMessage());
                new ErrorDialog2(context, callback, false, false, null, 0);
                onRequestFailed();
            }

            @Override
            public void onResponse(Call<BaseSettingResponse2> call, Response<BaseSettingResponse2> response) {
                if(response.isSuccessful()) {
                    if(response.errorBody() != null) {
                        String errorMessage = "";
                        try {
                            errorMessage = response.errorBody().string() ;
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse(TAG, "Response", methodName,
                                response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);
                        AppLog.info(TAG, errorMessage);
                    } else if(response.errorBody() == null) {
                        String json = "";
                        if(response.body() != null) {
                            try {json = new Gson().toJson(response.body());} catch(Exception e) {e.printStackTrace();}
                        }
                        ApiClient.logResponse(TAG, "Response", methodName,
                                response.raw().request().url().toString(), String.valueOf(response.code()), json);

                        onResponseSuccess(response.body());
                    }
                } else if(!response.isSuccessful()) {
                    // Starts as an empty string rather than null, and this text is both logged and
                    // handed to the dialog below.
                    String errorMessage = "";
                    if(response.errorBody() != null) {
                        try {
                            errorMessage = response.errorBody().string() ;
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse(TAG, "Response", methodName,
                            response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);

                    // Here 400, 401 and 403 are not parsed into a toast; the raw error body goes
                    // to ErrorDialog2 with its first flag true. response.isSuccessful() is always
                    // false in this branch, so the second flag is false.
                    if(response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        new ErrorDialog2(context, callback, true, response.isSuccessful(), errorMessage, 0);
                    } else {
                        new ErrorDialog2(context, callback, false, false, null, 0);
                    }

                    onRequestFailed();
                }
            }
        });
    }
}
