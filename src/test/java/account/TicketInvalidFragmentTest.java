package account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;

@RunWith(RobolectricTestRunner.class)
public class TicketInvalidFragmentTest {
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void theVoidedTicketsShowUnderTheDayTheyEnded() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.token = StubSession.token(stub, "M001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TicketInvalidFragment()).commitNow();
        StubSession.settle();

        RecyclerView list = activity.findViewById(R.id.ticket_invalid_list);
        assertEquals(4, list.getAdapter().getItemCount());
        // The seed's expired lot of the time card ended 61 days ago, the revoked one 91 days ago.
        String ended = LocalDate.now().minusDays(61).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals(ended, text(list, 0, R.id.item_date));
        assertEquals("計時卡 10 小時", text(list, 1, R.id.item_title));
        assertEquals("已過期", text(list, 1, R.id.item_tag));
        assertEquals("已撤銷", text(list, 3, R.id.item_tag));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
