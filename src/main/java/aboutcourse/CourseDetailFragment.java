/*
 * Shows one schedule's detail. The view is inflated with a close button and a booking button, then
 * a single detail request fills the text fields through bind. The schedule id also serves as the
 * inherited id, and the getters return the same id key and broadcast actions as the course info
 * page.
 */
package aboutcourse;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;

import config.AppConfig;
import introduction.AboutPageFragment;
import model.CourseDetail;

/**
 * One schedule of a course from the Introduction tab: when and where, who teaches, the seats
 * left and the memo; its button opens the booking page.
 */
public class CourseDetailFragment extends AboutPageFragment {
    private final String courseId, scheduleId;
    private View view;

    public CourseDetailFragment(String courseId, String scheduleId) {
        this.courseId = courseId;
        this.scheduleId = scheduleId;
        // The inherited id holds the schedule, not the course.
        id = scheduleId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_detail, container, false);
        view.findViewById(R.id.img_cancel).setOnClickListener(v -> goBack());
        view.findViewById(R.id.btn_course_reserve).setOnClickListener(v ->
                ((MainActivity) requireActivity()).showCourseReserve(scheduleId));
        // load runs only after view is assigned, because the request's callback, bind, looks up
        // every field in view.
        load();
        return view;
    }

    @Override
    protected void load() {
        // Sends the login token, the schedule and the user id; the reply goes to bind.
        request(api().getCourseDetailInfo(AppConfig.token, scheduleId, AppConfig.userId), "CourseDetailAPI", this::bind);
    }

    private void bind(CourseDetail detail) {
        ((TextView) view.findViewById(R.id.txt_course_name)).setText(detail.getName());
        ((TextView) view.findViewById(R.id.txt_course_time)).setText(detail.getStartDateTime() + " - " + detail.getEndDateTime());
        ((TextView) view.findViewById(R.id.txt_course_place)).setText(detail.getTeacherName() + "・" + detail.getStoreName() + " " + detail.getClassroom());
        ((TextView) view.findViewById(R.id.txt_course_seats)).setText(getString(R.string.txt_course_free_seat_num, detail.getCapacity() - detail.getBooked()));
        ((TextView) view.findViewById(R.id.txt_course_memo)).setText(Html.fromHtml(detail.getMemo(), Html.FROM_HTML_MODE_COMPACT));
    }

    @Override
    protected String getIdKey() {
        return "COURSE_ID";
    }

    @Override
    protected String getUpdateAction() {
        return AboutCourseActions.ACTION_UPDATE_COURSE_INFO;
    }

    @Override
    protected String getPageHeightAction() {
        return AboutCourseActions.ACTION_UPDATE_COURSE_DETAIL;
    }

    /**
     * The detail page has no rows, so there is nothing to handle on a row click.
     */
    @Override
    protected void onRowClick(int position) {
    }
}
