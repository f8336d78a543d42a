/*
 * Checks that an adapter built on BaseListAdapter shows the base's single empty row while its own
 * list is empty, and its items once the list has entries. The anonymous subclass sends each of its
 * four overrides to super only while `items` is empty, so one adapter instance can be tested in
 * both states by filling the list partway through the test. `row` creates and then binds a holder,
 * in the order RecyclerView does.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {
    /**
     * The adapter reads this list on every call, so adding items later switches it out of empty
     * mode without any notify call.
     */
    private final List<String> items = new ArrayList<>();
    // Defers to the base while its list is empty, as the app's lists do.
    private final BaseListAdapter adapter = new BaseListAdapter() {
        @Override
        public int getItemCount() {
            // When the list is empty the count comes from the base, which the test expects to be
            // 1: the empty row.
            return items.isEmpty() ? super.getItemCount() : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Non-empty rows use a layout id as their view type, which `onCreateViewHolder` then
            // inflates directly.
            return items.isEmpty() ? super.getItemViewType(position) : android.R.layout.simple_list_item_1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (items.isEmpty()) return super.onCreateViewHolder(parent, viewType);
            // ViewHolder is abstract, hence the empty anonymous subclass. The view is inflated
            // with attachToRoot false so the holder, not the parent, owns it.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (items.isEmpty()) {
                // The text is set before calling super so that the base binds the empty row with
                // it.
                setEmptyText("目前沒有資料");
                super.onBindViewHolder(holder, position);
            } else {
                ((TextView) holder.itemView).setText(items.get(position));
            }
        }
    };

    /**
     * The view type is asked for at the given position, so once items exist the holder is inflated
     * from the item layout rather than the empty one.
     */
    private View row(int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void showsTheEmptyRowForAnEmptyListAndTheItemsOtherwise() {
        // No items yet, so the single row is the empty row.
        assertEquals(1, adapter.getItemCount());
        View empty = row(0);
        assertEquals("目前沒有資料", ((TextView) empty.findViewById(R.id.list_empty_text)).getText().toString());
        // No image was given, so only the text shows.
        assertEquals(View.GONE, empty.findViewById(R.id.list_empty_image).getVisibility());

        items.add("瑜伽");
        items.add("飛輪");
        // Two items give a count of 2, and the base's empty row is no longer counted.
        assertEquals(2, adapter.getItemCount());
        // Row 1 is the second item. Its root is the TextView of the simple list layout.
        assertEquals("飛輪", ((TextView) row(1)).getText().toString());

        // A card list shows no empty row unless it asks for one.
        assertEquals(0, new BaseBookingAdapter().getItemCount());
    }
}
