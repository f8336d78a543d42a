/*
 * Checks that RecordListAdapter shows a record's title only when it has one: a record with a null
 * title, following a titled one, hides the title view. A tap reports the record object behind the
 * row. The adapter reads the caller's list directly, so clearing that list and setting empty text
 * makes it show a single empty row.
 */
package app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordListAdapterTest {
    /**
     * A null title is used for a row that follows the first row of its group.
     */
    private static RecordListAdapter.RecordItem record(String title, String content) {
        RecordListAdapter.RecordItem item = new RecordListAdapter.RecordItem();
        item.setTitle(title);
        item.setContent(content);
        return item;
    }

    /**
     * Creates and binds one row, using the view type the adapter reports for that position.
     */
    private static RecyclerView.ViewHolder bind(RecordListAdapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void onlyAGroupsFirstRowShowsItsTitleAndATapReportsTheRowsRecord() {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        ArrayList<RecordListAdapter.RecordItem> items = new ArrayList<>();
        items.add(record("2026 年 12 月", "購買點數 +20 點"));
        items.add(record(null, "晨間流動瑜珈 -1 點"));
        // A one-element array so the anonymous subclass can record the tapped item.
        RecordListAdapter.RecordItem[] tapped = new RecordListAdapter.RecordItem[1];
        RecordListAdapter adapter = new RecordListAdapter(items) {
            @Override
            public void onItemClick(RecordItem item) {
                tapped[0] = item;
            }
        };

        RecyclerView.ViewHolder first = bind(adapter, parent, 0);
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.item_title).getVisibility());
        RecyclerView.ViewHolder second = bind(adapter, parent, 1);
        // The second record has no title, so its title view is hidden while its content still
        // shows.
        assertEquals(View.GONE, second.itemView.findViewById(R.id.item_title).getVisibility());
        assertEquals("晨間流動瑜珈 -1 點", ((TextView) second.itemView.findViewById(R.id.item_content)).getText().toString());
        second.itemView.performClick();
        // The tap reports the same object that is in the list.
        assertSame(items.get(1), tapped[0]);

        // The list is the caller's own: emptied in place, the adapter shows the empty row with its text.
        items.clear();
        adapter.setEmptyText("目前沒有增加紀錄");
        // After the list is cleared the count is 1, the empty row, with no notify call needed.
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder empty = bind(adapter, parent, 0);
        assertEquals("目前沒有增加紀錄", ((TextView) empty.itemView.findViewById(R.id.list_empty_text)).getText().toString());
    }
}
