/*
 * Checks ApiErrorHandler's three outcomes on one bare activity. A timeout, any other I/O failure
 * and an HTTP error response each reach onResult with their own key and show a dialog with the
 * matching text.
 */
package errorhandler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorHandlerTest {
    @Test
    public void aTimeoutIsToldApartFromOtherFailuresAndServerErrors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = new String[2];
        ApiErrorHandler handler = new ApiErrorHandler(activity, activity) {
            @Override
            public void onResult(String key, String message) {
                result[0] = key;
                result[1] = message;
            }
        };
        // SocketTimeoutException is itself an IOException, so the handler must tell it apart
        // before treating it as a plain failure.
        handler.handleFailure("POST", new SocketTimeoutException("timeout"));
        assertEquals("TIMEOUT", result[0]);
        assertEquals(activity.getString(R.string.err_msg_timeout), content());

        handler.handleFailure("POST", new IOException("unreachable"));
        assertEquals("FAILURE", result[0]);
        assertEquals(activity.getString(R.string.err_msg_try_again), content());

        // For an HTTP error the key carries the status code, so 502 gives HTTP_502, and the dialog
        // shows the same message handed to onResult.
        handler.handleResponse(Response.error(502, ResponseBody.create(MediaType.get("text/plain"), "Bad Gateway")), "confirmCode");
        assertEquals("HTTP_502", result[0]);
        assertEquals(result[1], content());
    }

    private static String content() {
        // Reads the newest dialog, so each check sees the one shown by the step just before it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }
}
