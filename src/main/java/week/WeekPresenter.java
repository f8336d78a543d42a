package week;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.view.rebound.ReboundScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Course tab's week strip: a tab for each of the seven days from today, in the host's
 * FragmentTabHost inside a ReboundScrollView, with a mark under the days the member has booked.
 * A tab's id is its day as "yyyy/MM/dd (週三)"; the first tab is the hidden "EMPTY" marker, which
 * the TabHost selects by itself when it gets its first tab. Days are "yyyy-MM-dd" elsewhere.
 * Every day of the week is a page of the day pager, which is kept on the chosen day; a swipe
 * chooses the page's day. A day is chosen at once, so multi-pick changes nothing here.
 */
public class WeekPresenter {
    private static final int DAYS = 7;
    private static final String EMPTY = "EMPTY";

    private final Context context;
    private final ReboundScrollView scroller;
    private final FragmentTabHost tabHost;
    private final ViewPager pager;
    private final List<String> days = new ArrayList<>();
    private final List<View> indicators = new ArrayList<>();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public WeekPresenter(Context context, ReboundScrollView scroller, FragmentTabHost tabHost, ViewPager pager) {
        this.context = context;
        this.scroller = scroller;
        this.tabHost = tabHost;
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                WeekPresenter.this.tabHost.setCurrentTab(position + 1);
            }
        });
    }

    public void setMultiPick(boolean multiPick) {
    }

    public void setupTabs() {
        View marker = new View(context);
        marker.setVisibility(View.GONE);
        tabHost.addTab(tabHost.newTabSpec(EMPTY).setIndicator(marker), Fragment.class, null);

        SimpleDateFormat tabFormat = new SimpleDateFormat("yyyy/MM/dd (EEE)", Locale.TAIWAN);
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.TAIWAN);
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            Date date = day.getTime();
            days.add(dayFormat.format(date));
            View indicator = LayoutInflater.from(context).inflate(R.layout.item_week_day, tabHost.getTabWidget(), false);
            ((TextView) indicator.findViewById(R.id.txt_week_day)).setText(weekday.format(date));
            ((TextView) indicator.findViewById(R.id.txt_day)).setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            indicators.add(indicator);
            tabHost.addTab(tabHost.newTabSpec(tabFormat.format(date)).setIndicator(indicator), Fragment.class, null);
            final int index = i;
            indicator.setOnClickListener(v -> select(index));
            day.add(Calendar.DATE, 1);
        }
        selectToday();
    }

    private void select(int day) {
        tabHost.setCurrentTab(day + 1);
        pager.setCurrentItem(day);
    }

    public void selectToday() {
        select(days.indexOf(dayFormat.format(new Date())));
        scroller.smoothScrollTo(0, 0);
    }

    /** The days of the pager's pages; once they are in, the pager is put on the chosen one. */
    public List<String> getPages() {
        final int chosen = tabHost.getCurrentTab() - 1;
        pager.post(() -> pager.setCurrentItem(Math.max(chosen, 0)));
        return new ArrayList<>(days);
    }

    /** Marks the strip's days found in dates ("yyyy-MM-dd") and unmarks the others. */
    public void setReservedDates(List<String> dates) {
        for (int i = 0; i < days.size(); i++) {
            indicators.get(i).findViewById(R.id.img_reserved).setVisibility(dates.contains(days.get(i)) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public String getStartDate() {
        return days.isEmpty() ? dayFormat.format(new Date()) : days.get(0);
    }

    public String getEndDate() {
        return days.isEmpty() ? dayFormat.format(new Date()) : days.get(days.size() - 1);
    }
}
