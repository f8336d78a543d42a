/*
 * Checks that a summary row holding the invalid purchase records hides its own status, and that
 * tapping it opens a dialog listing each invalid record with its status text and date range. The
 * response is parsed from JSON with Gson, and the summary item is built by hand and given to the
 * adapter through `setItems`. The dialog is then found through the activity's fragment manager by
 * its tag, after the main looper has been idled.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import model.PurchaseRecordResponse;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordAdapterTest {
    @Test
    public void theRowSummingUpTheInvalidRecordsListsEachWithItsStatus() {
        // A set-up FragmentActivity supplies the fragment manager the adapter opens its dialog
        // through.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // There are two invalid records, one with status "expire" and one with "cancel", and the
        // valid records list is empty.
        PurchaseRecordResponse response = new Gson().fromJson("{\"records\":[],\"invalidRecords\":["
                + "{\"name\":\"計時卡 10 小時\",\"status\":\"expire\",\"startDate\":\"2026-04-20 00:00:00\",\"endDate\":\"2026-10-16 23:59:59\"},"
                + "{\"name\":\"5 堂課程卡\",\"status\":\"cancel\",\"startDate\":\"2026-07-19 00:00:00\",\"endDate\":\"2026-09-16 23:59:59\"}]}",
                PurchaseRecordResponse.class);
        PurchaseRecordAdapter.PurchaseRecordItem summary = new PurchaseRecordAdapter.PurchaseRecordItem();
        summary.setSubtitle(activity.getString(R.string.timecount_purchase_invalid_project));
        summary.setInvalidRecords(response.getInvalidRecords());
        ArrayList<PurchaseRecordAdapter.PurchaseRecordItem> items = new ArrayList<>();
        items.add(summary);
        // The list passed to the constructor is empty. `setItems` then supplies the row under
        // test.
        PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(activity, activity.getSupportFragmentManager(), new ArrayList<>());
        adapter.setItems(items);
        // The parent gets a layout manager so it behaves like a real list.
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // The summary row does not show a status of its own.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.txt_status).getVisibility());

        row.itemView.performClick();
        // Idling the main looper runs any fragment transaction the click committed, so the lookup
        // below finds the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        PurchaseRecordAdapter.InvalidRecordsDialog dialog = (PurchaseRecordAdapter.InvalidRecordsDialog)
                activity.getSupportFragmentManager().findFragmentByTag("PurchaseRecordAdapter");
        RecyclerView list = dialog.requireView().findViewById(R.id.ticket_record_detail_data_list);
        // The dialog's list has one row for each invalid record.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(second, 1);
        assertEquals("5 堂課程卡", text(second, R.id.item_name));
        // The "cancel" status is shown as the revoke status string.
        assertEquals(activity.getString(R.string.timecount_purchase_project_status_revoke), text(second, R.id.item_description));
        // Only the date part of startDate and endDate is shown, with the time of day dropped and
        // the two dates joined by a spaced dash.
        assertEquals("2026-07-19 - 2026-09-16", text(second, R.id.item_time));
    }

    /**
     * Reads the text of the TextView with the given id inside a bound row.
     */
    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
