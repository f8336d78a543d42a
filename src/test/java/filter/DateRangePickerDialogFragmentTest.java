package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.list.CourseSearchAdapter;
import config.AppConfig;
import stub.StudioStub;

@RunWith(RobolectricTestRunner.class)
public class DateRangePickerDialogFragmentTest {
    private StudioStub stub;
    private final List<CourseSearchAdapter.SearchGroup> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Shows the results of a search as MainActivity hands it over, once the stub has answered. */
    private RecyclerView search(SearchFilter filter) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DateRangePickerDialogFragment dialog = new DateRangePickerDialogFragment();
        dialog.setFilter(filter);
        dialog.setResultCallback(new ResultCallback<CourseSearchAdapter.SearchGroup>() {
            @Override
            public void onResult(CourseSearchAdapter.SearchGroup result) {
                chosen.add(result);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "MainActivity");
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return dialog.getView().findViewById(R.id.search_result_list);
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void findsATeachersCoursesInTheTimeRangeUnderTheirDay() throws Exception {
        // 陳志豪 (T002) teaches at 19:00 today and tomorrow and at 10:00 in three days.
        SearchFilter filter = new SearchFilter(SearchFilter.FilterType.TEACHER);
        filter.setTitle("陳志豪");
        filter.setTeacher("T002");
        filter.setStartTime("09:00");
        filter.setEndTime("12:00");
        RecyclerView list = search(filter);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime()),
                ((TextView) row(list, 0).findViewById(R.id.item_title)).getText().toString());
        View course = row(list, 1);
        assertEquals("燃脂飛輪", ((TextView) course.findViewById(R.id.course_name)).getText().toString());
        assertEquals("10:00", ((TextView) course.findViewById(R.id.course_startTime)).getText().toString());

        course.performClick();
        assertEquals("P112", chosen.get(0).getCourse().getCode());
        assertNull(chosen.get(0).getCourse().getEcInfo());
    }

    @Test
    public void anEmptyResultSaysSo() throws Exception {
        SearchFilter filter = new SearchFilter(SearchFilter.FilterType.TIME);
        filter.setStartTime("00:00");
        filter.setEndTime("05:00");
        RecyclerView list = search(filter);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("查無符合條件的課程", ((TextView) row(list, 0).findViewById(R.id.list_empty_text)).getText().toString());
        assertFalse(chosen.size() > 0);
    }
}
