/*
 * Checks that PassCardAdapter puts a member header row before one row per card, so card i sits at
 * position i + 1. Tapping a card's ticket area reports that card to `onCardSelected`.
 * `isCourseEnabled` is true only while the current time is inside a course's entry window. Window
 * times are strings in yyyy/MM/dd HH:mm format, built relative to the current time.
 */
package app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.course.CourseAccessItem;

@Config(application = com.galdetia.doraemon.MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PassCardAdapterTest {
    /**
     * Formats the current time plus the given minutes, to the minute, and a negative value goes
     * back in time. `60000L` keeps the arithmetic in long.
     */
    private static String minutesFromNow(int minutes) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    private static RecyclerView.ViewHolder bind(PassCardAdapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void theMemberHeadsTheListATapSelectsTheCardBehindItAndACourseEntersOnlyInItsWindow() {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        // Holds the card and the position reported by the last selection.
        Object[] selected = new Object[2];
        PassCardAdapter adapter = new PassCardAdapter(parent.getContext(), null) {
            @Override
            public void onCardSelected(CardBannerAdapter.CardItem card, int adapterPos) {
                selected[0] = card;
                selected[1] = adapterPos;
            }
        };
        // A static setter, so the name is shared rather than held by this adapter. The header row
        // shows it.
        PassCardAdapter.setCardName("王小明");
        ArrayList<CardBannerAdapter.CardItem> cards = new ArrayList<>();
        for (String id : new String[]{"C101", "C102"}) {
            CardBannerAdapter.CardItem card = new CardBannerAdapter.CardItem();
            card.setType(CardBannerAdapter.CardItem.CardType.time);
            card.setId(id);
            cards.add(card);
        }
        CourseAccessItem course = new CourseAccessItem();
        // The window opens in 30 minutes and closes in 90, so it is not open yet.
        course.setEntryStart(minutesFromNow(30));
        course.setEntryEnd(minutesFromNow(90));
        ArrayList<CourseAccessItem> courses = new ArrayList<>();
        courses.add(course);
        adapter.setData(cards, courses);

        // Two cards plus the header make 3 rows.
        assertEquals(3, adapter.getItemCount());
        assertEquals("王小明", ((TextView) bind(adapter, parent, 0).itemView.findViewById(R.id.txt_member_name)).getText().toString());
        // Position 2 is the second card, C102.
        RecyclerView.ViewHolder second = bind(adapter, parent, 2);
        second.itemView.findViewById(R.id.layout_ticket).performClick();
        assertSame(cards.get(1), selected[0]);
        // False while the window start is still 30 minutes away.
        assertFalse(adapter.isCourseEnabled());
        // Moving the start to 10 minutes ago puts the current time inside the window. The adapter
        // holds this same course object, so no new `setData` call is needed.
        course.setEntryStart(minutesFromNow(-10));
        assertTrue(adapter.isCourseEnabled());
    }
}
