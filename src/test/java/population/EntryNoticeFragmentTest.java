/*
 * Shows EntryNoticeFragment in a bare activity with the notice's title and content set through
 * ResourceUtils. It checks that the content is displayed and that the date stored under
 * EntryNoticeConfirmDate is not accepted by HomeFragment.isSameTimeKey before confirming. After
 * the confirm button is pressed, the stored date must be accepted, which keeps the notice away for
 * the rest of the day.
 */
package population;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bookfastpos.rhythmeast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.home.HomeFragment;
import app.util.ResourceUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntryNoticeFragmentTest {
    @Test
    public void confirmingTheNoticeKeepsItAwayForTheRestOfTheDay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Stored before the fragment is added, so that its view shows them.
        ResourceUtils.setValue(activity, "storeNotice_Title", "入場須知", "string");
        ResourceUtils.setValue(activity, "storeNotice_Content", "請攜帶毛巾。", "string");
        assertFalse(HomeFragment.isSameTimeKey(ResourceUtils.getValue(activity, "EntryNoticeConfirmDate", "string")));
        // commitNow creates the view at once, so findViewById below can reach it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EntryNoticeFragment()).commitNow();

        assertEquals("請攜帶毛巾。", ((TextView) activity.findViewById(R.id.txt_notice_content)).getText().toString());
        activity.findViewById(R.id.btn_notice_confirm).performClick();
        assertTrue(HomeFragment.isSameTimeKey(ResourceUtils.getValue(activity, "EntryNoticeConfirmDate", "string")));
    }
}
