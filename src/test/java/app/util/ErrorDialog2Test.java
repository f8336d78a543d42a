/*
 * Shows ErrorDialog2 on a bare activity and reads the latest dialog back through ShadowDialog to
 * check which title and content it picks. It uses the server's JSON message when that has text and
 * the error code's string resources when it is empty. With no usable JSON it shows generic
 * try-again or timeout text. One test also clicks a server-defined button and checks that the
 * callback gets that button's action and target.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialog2Test {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static TextView view(int id) {
        // Each check reads whichever dialog was shown last, so after several constructions in one
        // test only the newest is checked.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void showsTheServerTextAndHandsEachButtonsActionToTheCallback() {
        Object[] handed = new Object[2];
        Callback2 callback = new Callback2() {
            @Override
            public void onResult(Object dialog, Object button) {
                // The button's tags carry the JSON button's action and targetView, which is how a
                // caller learns what the tapped button should do.
                handed[0] = ((TextView) button).getTag(R.id.tag_first);
                handed[1] = ((TextView) button).getTag(R.id.tag_second);
            }

            @Override
            public void onComplete() {
            }
        };
        new ErrorDialog2(activity, callback, true, false, "{\"errorCode\":-10077,\"message\":{\"title\":\"將啟用新票券\",\"content\":\"確定嗎\","
                + "\"buttons\":[{\"title\":\"取消\"},{\"title\":\"確定\",\"action\":\"API\",\"targetView\":\"addBooking\"}]}}", 0);
        assertEquals("將啟用新票券", view(R.id.dialog_title).getText().toString());
        assertEquals("確定嗎", view(R.id.dialog_content).getText().toString());
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons);
        // Child 1 is the second JSON button only if buttons are added in JSON order; the first
        // button has no action.
        buttons.getChildAt(1).performClick();
        assertEquals("API", handed[0]);
        assertEquals("addBooking", handed[1]);
    }

    @Test
    public void anEmptyServerMessageFallsBackToTheTextOfItsCode() {
        new ErrorDialog2(activity, null, true, false, "{\"errorCode\":-10002,\"message\":{\"title\":\"\",\"content\":null}}", 0);
        // The -10002 code, with an empty title and a null content, falls back to the resources
        // carrying 10002 in their names.
        assertEquals(activity.getString(R.string.err_title_10002), view(R.id.dialog_title).getText().toString());
        assertEquals(activity.getString(R.string.err_msg_10002), view(R.id.dialog_content).getText().toString());
    }

    @Test
    public void withoutServerTextItAsksToTryAgainOrTellsOfTheTimeout() {
        new ErrorDialog2(activity, null, false, false, null, 1);
        assertEquals(activity.getString(R.string.err_msg_try_again), view(R.id.dialog_content).getText().toString());
        new ErrorDialog2(activity, null, true, false, "<html>Bad Gateway</html>", 0);
        assertEquals(activity.getString(R.string.err_msg_try_again), view(R.id.dialog_content).getText().toString());
        new ErrorDialog2(activity, null, false, false, null, 2);
        assertEquals(activity.getString(R.string.err_msg_timeout), view(R.id.dialog_content).getText().toString());
    }
}
