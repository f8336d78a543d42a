/*
 * Shows booking records in a RecyclerView, each row giving course name, teacher name and the time
 * part of the order time, with one row highlighted as selected. The public constructor stores the
 * list through setBookings, and updateBookings swaps it and refreshes. onCreateViewHolder and
 * onBindViewHolder dispatch on getItemViewType: booking rows use the item_booking_course layout id
 * as their type and are filled by bindBooking, while an empty list hands count, type, creation and
 * binding to the base adapter. Selection lives in selectedPosition; a row tap sets it and redraws
 * every row so the matching row gets theme colors and the check icon.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ButtonStyles;
import app.util.ViewStyler;
import app.util.ListHelper;
import androidx.core.graphics.ColorUtils;
import config.AppConfig;

/**
 * This Module displays the Recyclerview of Booking Course
 */
public class BookingCourseAdapter extends adapter.BaseBookingAdapter {

    /**
     * Held by reference, never null after construction, because setBookings swaps null for an
     * empty list.
     */
    private List<BookingRecord> bookings = new ArrayList();

    /**
     * Starts at 0, so the first row is drawn as selected before any tap; it is not reset when the
     * list changes.
     */
    int selectedPosition = 0;

    boolean ready = false;

    private Context context;
    private FragmentManager fragmentManager;
    private LayoutInflater inflater;
    private DisplayMetrics metrics;
    private  ListHelper helper;

    /**
     * The context must be an Activity, since it is cast to read the default display's metrics into
     * metrics.
     */
    BookingCourseAdapter(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();
        this.metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Delegates to the one-argument constructor first so the display metrics are filled before the
     * other fields are set.
     */
    public BookingCourseAdapter(Context context, FragmentManager fragmentManager, List<BookingRecord> bookings) {
        this(context);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.inflater = LayoutInflater.from(context);
        this.helper=new ListHelper(context);
        setBookings(bookings);
    }

    @Override
    protected boolean hasEmptyView() {
        return true;
    }

    public boolean isHorizontal() {
        throw null;
    }

    public static class BookingRecord {
        private String id;
        private String courseName;
        private String teacherName;
        private String orderTime;

        public String getId() {
            return id;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }
    }


    /**
     * Looks up the row's views once and gives each one color state lists, so the selected and
     * other view states change colors without rebinding.
     */
    class BookingViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layoutParent;
        private TextView timeText;
        private TextView courseText;
        private TextView teacherText;
        private ImageView selectedIcon;

        public BookingViewHolder(View itemView) {
            super(itemView);

            layoutParent=(ConstraintLayout)itemView.findViewById(R.id.layout_parent);
            timeText = (TextView) itemView.findViewById(R.id.item_record_time);
            // The second color is read from the layout's own text color before setTextColor
            // replaces it; alpha 80 of 255 makes it about 31% opaque.
            timeText.setTextColor(ButtonStyles.createStates(
                    itemView.getContext().getResources().getColor(R.color.color_textView_disable),
                    ColorUtils.setAlphaComponent(timeText.getTextColors().getDefaultColor(), 80),
                    Color.parseColor(AppConfig.THEME_COLOR),
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_textView_content)
            ));
            courseText = (TextView) itemView.findViewById(R.id.item_record_course_name);
            courseText.setTextColor(ButtonStyles.createStates(
                    itemView.getContext().getResources().getColor(R.color.color_textView_disable),
                    ColorUtils.setAlphaComponent(courseText.getTextColors().getDefaultColor(), 80),
                    Color.parseColor(AppConfig.THEME_COLOR),
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_textView_content)
            ));
            teacherText = (TextView) itemView.findViewById(R.id.item_record_teacher_name);
            teacherText.setTextColor(ButtonStyles.createStates(
                    itemView.getContext().getResources().getColor(R.color.color_textView_disable),
                    ColorUtils.setAlphaComponent(teacherText.getTextColors().getDefaultColor(), 80),
                    Color.parseColor(AppConfig.THEME_COLOR),
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_textView_content)
            ));

            selectedIcon = itemView.findViewById(R.id.img_selected);
             ViewStyler.setTintList(
                     selectedIcon,
                     ButtonStyles.createStates(
                             itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                             Color.parseColor(AppConfig.THEME_COLOR),
                             Color.parseColor(AppConfig.THEME_COLOR),
                             Color.parseColor(AppConfig.THEME_COLOR),
                             Color.parseColor(AppConfig.THEME_COLOR)
                     ));

            // The icon background must be a GradientDrawable, or a drawable whose current state is
            // one, or this cast fails; its fill becomes the theme color at alpha 50, about 20%
            // opaque.
            GradientDrawable drawable = (GradientDrawable)selectedIcon.getBackground().getCurrent();
            drawable.setColor( ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.THEME_COLOR),50));

        }
    }

    /**
     * Fills one row from bookings.get(position) and decides its look by comparing position with
     * selectedPosition.
     */
    private void bindBooking(final BookingViewHolder holder, final int position) {
        final BookingRecord booking = this.bookings.get(position);

        holder.courseText.setText(booking.getCourseName());

        holder.teacherText.setText(booking.getTeacherName());
        Log.d("log"," -> [ "+position+" ] Order Time :"+booking.getOrderTime());
        // Order time is "date time"; only the time part is shown
        String[] parts=booking.getOrderTime().split(" ");
        holder.timeText.setText(parts[1]);

        //set Click Listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each rebind installs a new listener, so the captured position stays current for
                // the row; notifyDataSetChanged redraws every row so the previously selected one
                // loses its highlight.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        if (this.selectedPosition == position) {
            selectedPosition = position;

            // The selected row uses a plain theme color for time and course, while the teacher
            // text keeps a state list whose last color is the theme color instead of the content
            // color.
            holder.timeText.setTextColor(Color.parseColor(AppConfig.THEME_COLOR));
            holder.courseText.setTextColor(Color.parseColor(AppConfig.THEME_COLOR));
            holder.teacherText.setTextColor(ButtonStyles.createStates(
                    context.getResources().getColor(R.color.color_textView_disable),
                    ColorUtils.setAlphaComponent(holder.teacherText.getTextColors().getDefaultColor(), 80),
                    Color.parseColor(AppConfig.THEME_COLOR),
                    0,
                    Color.parseColor(AppConfig.THEME_COLOR)
            ));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            if(selectedPosition!=position) {
                // Only unselected rows reset the background to transparent; the selected branch
                // leaves the background as the layout set it.
                holder.layoutParent.setBackgroundColor(context.getResources().getColor(R.color.color_transparent));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                holder.courseText.setTextColor(context.getResources().getColor(R.color.color_textView_content));

                holder.teacherText.setTextColor(ButtonStyles.createStates(
                        context.getResources().getColor(R.color.color_textView_disable),
                        ColorUtils.setAlphaComponent(holder.teacherText.getTextColors().getDefaultColor(), 80),
                        Color.parseColor(AppConfig.THEME_COLOR),
                        0,
                        context.getResources().getColor(R.color.color_textView_content)
                ));
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * With no bookings the count comes from the base adapter, which is told through hasEmptyView
     * that an empty view is wanted.
     */
    @Override
    public int getItemCount() {
        if (bookings.isEmpty()) {
            return super.getItemCount();
        }

        return bookings.size();

    }

    /**
     * Reports 0 for an empty list as well, so callers should check the list size before using it
     * as an index.
     */
    public int getSelectedPosition(){
        return selectedPosition;
    }

    /**
     * Returning the layout id lets onCreateViewHolder inflate the type directly; other types come
     * from the base adapter only when the list is empty.
     */
    @Override
    public int getItemViewType(int position) {
        if (bookings.isEmpty()) {
            return super.getItemViewType(position);
        }

        return R.layout.item_booking_course;
    }

    /**
     * In the horizontal branch, an existing fling listener is cleared because PagerSnapHelper
     * refuses to attach while one is set; the snap helper then stops scrolling on one row per
     * page.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (isHorizontal()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            if (recyclerView.getOnFlingListener() != null) {
                recyclerView.setOnFlingListener(null);
            }
            (new androidx.recyclerview.widget.PagerSnapHelper()).attachToRecyclerView(recyclerView);
        } else {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Anything that is not a booking row, such as the empty-list row, is bound by the base
        // adapter.
        if (getItemViewType(position) != R.layout.item_booking_course) {
            super.onBindViewHolder(holder, position);
        } else {
            bindBooking((BookingViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation runs for every view type, so any type the base adapter reports must itself be
        // a layout id; for those types this view is dropped and super builds its own.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType != R.layout.item_booking_course) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new BookingCourseViewHolder(v);
    }

    /**
     * Does not notify the RecyclerView; the constructor needs no refresh, and later callers should
     * use updateBookings.
     */
    public void setBookings(List<BookingRecord> bookings) {
        this.bookings = bookings == null ? new ArrayList() : bookings;
    }

    /**
     * This method updates the recycler view with refreshed Booking records.
     *
     * @param bookings List of Booking record
     */
    public void updateBookings(List<BookingRecord> bookings) {
        // selectedPosition is kept, so after a swap it indexes the new list.
        setBookings(bookings);
        this.notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The holder type onCreateViewHolder returns; it adds nothing, so the cast to
     * BookingViewHolder in onBindViewHolder holds.
     */
    public class BookingCourseViewHolder extends BookingViewHolder {

        public BookingCourseViewHolder(View itemView) {
            super(itemView);
        }

    }

}
