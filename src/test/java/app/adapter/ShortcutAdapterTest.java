/*
 * Checks the member tab of ShortcutAdapter with barcodes turned off: it still shows three
 * shortcuts, but clicking all three reports only RECORD and TICKET, in that order. The anonymous
 * subclass records each action passed to `onItemClick`.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.ShortcutAdapter.ShortcutItem.ShortcutAction;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ShortcutAdapterTest {
    /**
     * Actions in the order they were clicked.
     */
    private final List<ShortcutAction> tapped = new ArrayList<>();
    private final ShortcutAdapter adapter = new ShortcutAdapter() {
        @Override
        public void onItemClick(ShortcutItem item) {
            tapped.add(item.getAction());
        }
    };

    private View row(int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * `barcodeEnabled` is a static field that outlives this test, so it is reset to true
     * afterwards.
     */
    @After
    public void restore() {
        AppConfig.barcodeEnabled = true;
    }

    @Test
    public void memberShortcutsOpenTheirPagesAndTheBarcodeDoesNothingWhenBarcodesAreOff() {
        // The flag is set before the tab is chosen and any row is bound.
        AppConfig.barcodeEnabled = false;
        adapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.MY);

        // Three rows even though barcodes are off.
        assertEquals(3, adapter.getItemCount());
        View record = row(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fragment_course_shortcut_button_record),
                ((TextView) record.findViewById(R.id.item_shortcut_content)).getText().toString());
        record.performClick();
        row(1).performClick();
        row(2).performClick();
        // Three clicks report only two actions, so one of the shortcuts reports nothing.
        assertEquals(List.of(ShortcutAction.RECORD, ShortcutAction.TICKET), tapped);
    }
}
