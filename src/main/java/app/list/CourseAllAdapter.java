/*
 * Binds a day's course list into rows, and when the list is empty hands counting, view type, view
 * creation and binding to BaseListAdapter, which supplies the empty row. The layout id
 * item_course_all doubles as the row's view type, so onCreateViewHolder can inflate straight from
 * viewType. Each bound row checks its course against the reserved slots by id and reports taps
 * through the abstract onCourseClick.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.List;

import adapter.BaseListAdapter;
import model.CourseBookingList;
import model.CourseSchedule;

/**
 * A day's courses on the Course tab: time, name and teacher, with a "booked" mark on the ones whose
 * schedule is among the member's reserved slots (null before they are loaded). A day without
 * courses shows the empty row. A tap hands the row's course on. The rows need no more of the
 * chosen day (selectedCourseDate) than their list already is.
 */
public abstract class CourseAllAdapter extends BaseListAdapter {
    /**
     * Kept as the reference handed in, not a copy, and read on every count and bind.
     */
    private final List<CourseBookingList.CourseBooking> courses;
    private final List<CourseSchedule.CourseSlot> reservedSlots;

    public CourseAllAdapter(List<CourseBookingList.CourseBooking> courses, List<CourseSchedule.CourseSlot> reservedSlots, String selectedCourseDate) {
        this.courses = courses;
        this.reservedSlots = reservedSlots;
    }

    public abstract void onCourseClick(CourseBookingList.CourseBooking item, int pos);

    /**
     * Scans the slots for one whose schedule id equals the course's id: course "C1" against slots
     * "A" and "C1" returns true at the second. No slots loaded, or a course without an id, gives
     * false, so the mark stays hidden.
     */
    private boolean isReserved(CourseBookingList.CourseBooking course) {
        if (reservedSlots != null) {
            for (CourseSchedule.CourseSlot slot : reservedSlots) {
                if (course.getCourseId() != null && course.getCourseId().equals(slot.getScheduleId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // Empty list: the base count, which covers the empty row; otherwise one row per course.
        return courses.isEmpty() ? super.getItemCount() : courses.size();
    }

    @Override
    public int getItemViewType(int position) {
        return courses.isEmpty() ? super.getItemViewType(position) : R.layout.item_course_all;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the course layout is made by the base class, which is how the
        // empty row gets its view.
        if (viewType != R.layout.item_course_all) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (courses.isEmpty()) {
            // The empty picture and text are set first, then the base class binds the empty row.
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            setEmptyText(holder.itemView.getContext().getString(R.string.fragment_course_all_no_course));
            super.onBindViewHolder(holder, position);
            return;
        }
        final CourseBookingList.CourseBooking course = courses.get(position);
        ((TextView) holder.itemView.findViewById(R.id.item_course_time)).setText(course.getTime());
        ((TextView) holder.itemView.findViewById(R.id.item_course_name)).setText(course.getCourseName());
        ((TextView) holder.itemView.findViewById(R.id.item_course_teacher)).setText(course.getTeacherName());
        // Visibility is set both ways because holders are reused, and GONE leaves no gap where the
        // mark would be.
        holder.itemView.findViewById(R.id.item_course_reserved).setVisibility(isReserved(course) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCourseClick(course, position);
            }
        });
    }
}
