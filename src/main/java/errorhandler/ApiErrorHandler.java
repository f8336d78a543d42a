package errorhandler;

import android.app.Activity;
import android.content.Context;

import com.bookfastpos.rhythmeast.R;

import java.net.SocketTimeoutException;

import app.util.AppLog;
import app.util.ErrorDialog2;

import retrofit2.Response;

/**
 * Handles what a screen does not: a response with a status other than 400, 401 and 403, or a
 * transport failure. It shows the error dialog, asking to try again or telling of a timeout,
 * then hands onResult a key ("HTTP_" and the status, "TIMEOUT" or "FAILURE") and the text shown.
 */
public abstract class ApiErrorHandler {
    private final Context context;
    private final Activity activity;

    public ApiErrorHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public abstract void onResult(String key, String message);

    public void handleResponse(Response<?> response, String apiName) {
        AppLog.error("ApiErrorHandler", apiName + " code = " + response.code());
        tell("HTTP_" + response.code(), false);
    }

    public void handleFailure(String method, Throwable t) {
        AppLog.error("ApiErrorHandler", method + " " + t);
        boolean timeout = t instanceof SocketTimeoutException;
        tell(timeout ? "TIMEOUT" : "FAILURE", timeout);
    }

    private void tell(String key, boolean timeout) {
        // The screen that made the request is already gone.
        if (context == null || activity == null || activity.isFinishing()) {
            return;
        }
        new ErrorDialog2(context, null, false, false, null, timeout ? 2 : 0);
        onResult(key, context.getString(timeout ? R.string.err_msg_timeout : R.string.err_msg_try_again));
    }
}
