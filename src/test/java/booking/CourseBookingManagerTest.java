/*
 * Checks CourseBookingManager's calendar-permission step through the callbacks it holds. With both
 * calendar permissions granted, the request reports success at once. When the asked permissions
 * are denied, it reports failure and shows a dialog saying where to turn them on. heard collects
 * each callback's word, so one exact word proves exactly one callback fired.
 */
package booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import manager.RequestCallback;

// The manifest's application, which registers the manager, named so that a test run that compiles
// only what it reaches has it.
@Config(application = MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CourseBookingManagerTest {
    private final StringBuilder heard = new StringBuilder();

    /**
     * The activity is built first so the permission request in the second test is made from it and
     * can be read back through its shadow.
     */
    private FragmentActivity request() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The manager is one shared instance, so reset() comes before this test's callback is
        // added.
        CourseBookingManager.getInstance().reset();
        CourseBookingManager.getInstance().getCallbacks().add(new RequestCallback() {
            @Override
            public void onSuccess() {
                heard.append("success");
            }

            @Override
            public void onFailure() {
                heard.append("failure");
            }

            @Override
            public void onCancel() {
                heard.append("cancel");
            }
        });
        CourseBookingManager.getInstance().request();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aGrantedCalendarPermissionGoesStraightToTheCallbacks() {
        // Both permissions are granted before request(), so success must be the only word heard.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        request();
        assertEquals("success", heard.toString());
    }

    @Test
    public void aRefusedCalendarPermissionFailsAndSaysWhereToTurnItOn() {
        FragmentActivity activity = request();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // There is one result per requested permission, both denied; the array length assumes the
        // two calendar permissions were the ones asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failure", heard.toString());
        assertEquals(activity.getString(R.string.calendar_permission_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }
}
