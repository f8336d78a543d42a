/*
 * Checks that TimeCardAdapter, forced into horizontal mode, binds a "time" card with its remaining
 * balance and estimated charge in minutes. The charge uses the no-balance colour when it is larger
 * than the balance: 42.5 against 30. An "unlimited" card hides the balance and shows its end date.
 * One holder is bound to both positions, so the second bind must undo what the first one set.
 */
package app.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@Config(application = com.galdetia.doraemon.MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class TimeCardAdapterTest {
    @Test
    public void aTimeCardShowsItsBalanceAndChargeInRedWhenOverdrawnAndAnUnlimitedCardItsEndDate() {
        // The activity is only built, not set up, because it serves only as a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        TimeCardAdapter.TimeCard time = new TimeCardAdapter.TimeCard();
        time.setType("time");
        // A charge of 42.5 against a balance of 30 goes past the balance.
        time.setRemainAmount(30);
        time.setUsedAmount(42.5);
        TimeCardAdapter.TimeCard unlimited = new TimeCardAdapter.TimeCard();
        unlimited.setType("unlimited");
        unlimited.setEndTime("2027/01/15");
        ArrayList<TimeCardAdapter.TimeCard> cards = new ArrayList<>();
        cards.add(time);
        cards.add(unlimited);
        // `isHorizontal` is forced to true, and the rows checked below are the ones bound in that
        // mode.
        TimeCardAdapter adapter = new TimeCardAdapter(activity, null, cards) {
            @Override
            public boolean isHorizontal() {
                return true;
            }
        };

        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        TextView charge = row.itemView.findViewById(R.id.estimated_charge);
        // The charge keeps its fractional part.
        assertEquals("預估扣除 42.5 分鐘", charge.getText().toString());
        // The colour shows the charge is more than what remains.
        assertEquals(activity.getResources().getColor(R.color.color_point_no_balance), charge.getCurrentTextColor());
        assertEquals("剩餘 30 分鐘", ((TextView) row.itemView.findViewById(R.id.txt_balance)).getText().toString());
        // The holder made for position 0 is rebound to position 1, so the unlimited card's bind
        // has to hide the balance that the time card's bind showed.
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.txt_balance).getVisibility());
        // The unlimited card shows its end date instead of a balance.
        assertEquals("到期日 2027/01/15", ((TextView) row.itemView.findViewById(R.id.end_time)).getText().toString());
    }
}
