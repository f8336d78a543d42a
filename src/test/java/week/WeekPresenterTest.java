package week;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.view.rebound.ReboundScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeekPresenterTest {
    /** The days' booked marks in strip order, wherever the host put the tab indicators. */
    private static void collectMarks(View view, List<View> marks) {
        if (view.getId() == R.id.img_reserved) {
            marks.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMarks(((ViewGroup) view).getChildAt(i), marks);
            }
        }
    }

    @Test
    public void showsTheWeekFromTodayAndMarksTheBookedDays() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.fragment_course_all);
        FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        tabHost.setup(activity, activity.getSupportFragmentManager(), android.R.id.tabcontent);
        WeekPresenter presenter = new WeekPresenter(activity, (ReboundScrollView) activity.findViewById(R.id.scroller),
                tabHost, (ViewPager) activity.findViewById(R.id.pager));
        presenter.setupTabs();

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String today = day.format(calendar.getTime());
        calendar.add(Calendar.DATE, 2);
        String inTwoDays = day.format(calendar.getTime());
        // Seven days from today, each a page; today is chosen.
        List<View> marks = new ArrayList<>();
        collectMarks(tabHost, marks);
        assertEquals(7, marks.size());
        assertTrue(tabHost.getCurrentTabTag().startsWith(today.replace('-', '/') + " ("));
        assertEquals(7, presenter.getPages().size());
        assertEquals(today, presenter.getPages().get(0));
        assertEquals(presenter.getEndDate(), presenter.getPages().get(6));

        presenter.setReservedDates(Arrays.asList(inTwoDays, "2000-01-01"));
        assertEquals(View.VISIBLE, marks.get(2).getVisibility());
        assertEquals(View.INVISIBLE, marks.get(0).getVisibility());

        // Tapping a day chooses it.
        ((View) marks.get(2).getParent()).performClick();
        assertTrue(tabHost.getCurrentTabTag().startsWith(inTwoDays.replace('-', '/') + " ("));
    }
}
