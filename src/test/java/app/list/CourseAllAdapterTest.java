/*
 * Checks that CourseAllAdapter lists a day's courses, marks each one that matches a slot the
 * member reserved, and passes a tapped course to `onCourseClick`. With no courses it shows a
 * single row with the empty text. Courses and slots are parsed from JSON with Gson. The `adapter`
 * helper fixes the adapter's date and records clicks in a list shared by the test.
 */
package app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.CourseBookingList;
import model.CourseSchedule;

@RunWith(RobolectricTestRunner.class)
public class CourseAllAdapterTest {
    /**
     * Courses in the order they were tapped.
     */
    private final List<CourseBookingList.CourseBooking> clicked = new ArrayList<>();

    private CourseAllAdapter adapter(List<CourseBookingList.CourseBooking> courses, List<CourseSchedule.CourseSlot> slots) {
        // The reserved slot used below carries this same date string.
        return new CourseAllAdapter(courses, slots, "2026-12-16") {
            @Override
            public void onCourseClick(CourseBookingList.CourseBooking item, int pos) {
                clicked.add(item);
            }
        };
    }

    /**
     * Creates and binds one row, using the view type the adapter reports for that position.
     */
    private static View row(CourseAllAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void marksTheMembersBookedCoursesAndHandsOnATappedOne() {
        Gson gson = new Gson();
        CourseBookingList day = gson.fromJson("{\"date\":\"2026/12/16\",\"bookings\":["
                + "{\"courseId\":\"P104\",\"courseName\":\"晨間流動瑜珈\",\"time\":\"07:00\",\"teacherName\":\"林雅婷\"},"
                + "{\"courseId\":\"P106\",\"courseName\":\"燃脂飛輪\",\"time\":\"19:00\",\"teacherName\":\"陳志豪\"}]}", CourseBookingList.class);
        // One reserved slot, for P106, the second course of the day.
        CourseSchedule reserved = gson.fromJson("{\"slots\":[{\"date\":\"2026-12-16\",\"scheduleId\":\"P106\"}]}", CourseSchedule.class);
        CourseAllAdapter adapter = adapter(day.getBookings(), reserved.getSlots());

        // One row per course, with no extra rows.
        assertEquals(2, adapter.getItemCount());
        View first = row(adapter, 0), second = row(adapter, 1);
        assertEquals("07:00", ((TextView) first.findViewById(R.id.item_course_time)).getText().toString());
        assertEquals("林雅婷", ((TextView) first.findViewById(R.id.item_course_teacher)).getText().toString());
        // P104 has no reserved slot, so it is not marked.
        assertEquals(View.GONE, first.findViewById(R.id.item_course_reserved).getVisibility());
        // P106 is marked.
        assertEquals(View.VISIBLE, second.findViewById(R.id.item_course_reserved).getVisibility());

        second.performClick();
        // The tap passes on the course object held at position 1.
        assertEquals(Arrays.asList(day.getBookings().get(1)), clicked);

        // Before the member's slots are loaded nothing is marked.
        assertEquals(View.GONE, row(adapter(day.getBookings(), null), 1).findViewById(R.id.item_course_reserved).getVisibility());
    }

    @Test
    public void aDayWithoutCoursesSaysSo() {
        // No courses and no slots.
        CourseAllAdapter adapter = adapter(new ArrayList<CourseBookingList.CourseBooking>(), null);
        // The empty list still gives one row: the empty row.
        assertEquals(1, adapter.getItemCount());
        assertEquals("這天沒有可預約的課程", ((TextView) row(adapter, 0).findViewById(R.id.list_empty_text)).getText().toString());
        // `assertSame` passes here because small boxed Integers are cached, so both zeros are the
        // same object.
        assertSame(0, clicked.size());
    }
}
