/*
 * Puts MessagePersonalFragment on a bare activity, with the app pointed at a stub and set up as
 * member M001. It checks that the list shows exactly two rows and that the first row's title is
 * the booking-success message.
 */
package app.notification.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagePersonalFragmentTest {
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void thePersonalTabShowsOnlyTheMembersOwnMessages() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.memberId = "M001";
        // The token and memberId both name M001, so the fragment's request is made as that member.
        AppConfig.token = StubSession.token(stub, "M001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views and list exist by the time
        // settle returns and findViewById runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessagePersonalFragment()).commitNow();
        StubSession.settle();

        RecyclerView list = activity.findViewById(R.id.brand_notification_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("預約成功", ((TextView) list.getChildAt(0).findViewById(R.id.txt_message_title)).getText().toString());
    }
}
