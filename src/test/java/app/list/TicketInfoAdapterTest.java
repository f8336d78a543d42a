/*
 * Checks how TicketInfoAdapter shows a subscription ticket of type 5 with category ATTEND. A
 * usable row in state 1 shows the subscribe tag and the given tag text and description. A row in
 * state 4 that is not usable keeps its tag visible but replaces both the tag text and the
 * description with fixed strings. A tap reports the row's type and state.
 */
package app.list;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(application = MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class TicketInfoAdapterTest {
    /**
     * Every ticket built here shares its id, type, category, tag text and description; only the
     * state and the usable flag vary.
     */
    private static TicketInfoAdapter.TicketInfo subscription(int state, boolean usable) {
        TicketInfoAdapter.TicketInfo info = new TicketInfoAdapter.TicketInfo();
        info.setTicketId("SB01");
        info.setTicketType(5);
        info.setCategory("ATTEND");
        info.setTicketState(state);
        info.setUsable(usable);
        info.setTagText("訂閱中");
        info.setDescription("下次扣款日 2027-01-05");
        return info;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aSubscriptionRowShowsItsStateAndATapReportsItsTypeAndState() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ArrayList<TicketInfoAdapter.TicketInfo> items = new ArrayList<>();
        items.add(subscription(1, true));
        items.add(subscription(4, false));
        // The type at index 0 and the state at index 1, from the last tap.
        int[] tapped = new int[2];
        TicketInfoAdapter adapter = new TicketInfoAdapter(items) {
            @Override
            public void onItemClick(int position, String ticketId, boolean pending, int type, int state) {
                tapped[0] = type;
                tapped[1] = state;
            }
        };

        RecyclerView.ViewHolder active = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(active, 0);
        // The subscribe tag comes from the adapter, not from the ticket's fields.
        assertEquals("訂閱", text(active, R.id.txt_ticket_subscribe_tag));
        assertEquals("訂閱中", text(active, R.id.txt_ticket_tag));
        // The usable row shows the description it was given.
        assertEquals("下次扣款日 2027-01-05", text(active, R.id.txt_ticket_description));

        // State 4 relabels the tag as cancelled; an unusable ATTEND subscription tells when it starts.
        RecyclerView.ViewHolder cancelled = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(cancelled, 1);
        assertEquals("已取消訂閱", text(cancelled, R.id.txt_ticket_tag));
        assertEquals(View.VISIBLE, cancelled.itemView.findViewById(R.id.txt_ticket_tag).getVisibility());
        assertEquals("首次上課後開始計算效期", text(cancelled, R.id.txt_ticket_description));
        cancelled.itemView.performClick();
        assertEquals(5, tapped[0]);
        // The tap on the cancelled row reports type 5 and state 4.
        assertEquals(4, tapped[1]);
    }
}
