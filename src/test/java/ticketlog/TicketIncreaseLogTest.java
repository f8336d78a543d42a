/*
 * Shows a TicketDecreaseLog dialog for one wallet record inside a bare FragmentActivity under
 * Robolectric, then checks its title and the first row of its detail list. The row is built and
 * bound through the list's adapter directly, and each of the record's four texts must appear in
 * its own view while the store view is hidden.
 */
package ticketlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.list.RecordListAdapter;

@RunWith(RobolectricTestRunner.class)
public class TicketIncreaseLogTest {
    @Test
    public void aDecreaseRecordsDetailShowsItsFieldsUnderTheDecreaseTitle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecordListAdapter.RecordItem record = new RecordListAdapter.RecordItem();
        record.setTitle("2026 年 12 月");
        record.setContent("核心肌力 -1 點");
        record.setRemark("2026-12-13 18:30");
        record.setFooter("餘額 18 點");
        TicketDecreaseLog log = new TicketDecreaseLog();
        log.setRecord(record);
        log.show(activity.getSupportFragmentManager(), "ListAdapter_TicketRecord");
        // show() only commits the dialog's transaction; idling the main looper runs it, so
        // requireView() below finds the created view instead of throwing IllegalStateException.
        shadowOf(Looper.getMainLooper()).idle();

        View view = log.requireView();
        assertEquals(activity.getString(R.string.fragment_ticket_record_decrease_title),
                ((TextView) view.findViewById(R.id.title)).getText().toString());
        RecyclerView list = view.findViewById(R.id.ticket_record_detail_data_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Nothing lays the list out here, so row 0 is created and bound by hand through the
        // adapter, as the list would do for its first item.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("2026 年 12 月", text(row, R.id.item_title));
        assertEquals("核心肌力 -1 點", text(row, R.id.item_name));
        assertEquals("2026-12-13 18:30", text(row, R.id.item_description));
        assertEquals("餘額 18 點", text(row, R.id.item_time));
        assertEquals(View.GONE, row.itemView.findViewById(R.id.item_store).getVisibility());
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
