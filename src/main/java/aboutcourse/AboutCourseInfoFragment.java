/*
 * Fills the inherited list of the course page in one of two modes, chosen by whether the inherited
 * id is set. With no id it fetches the brand's courses and shows one row per course. With an id it
 * fetches that course, puts its picture, name and text in the header, and shows one row per
 * schedule. A row click goes through MainActivity: to the course's info page in list mode, or to
 * the schedule's detail in course mode.
 */
package aboutcourse;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import com.galdetia.doraemon.MainActivity;
import config.AppConfig;
import course.CourseItem;
import introduction.AboutPageFragment;

/**
 * The courses of the Introduction tab (inner tab 1); with a COURSE_ID argument, that course's
 * information and its schedules of the coming week, each opening its detail.
 */
public class AboutCourseInfoFragment extends AboutPageFragment {
    /**
     * Kept in the same order as the rows handed to the adapter, so a clicked position indexes the
     * matching course; each list load replaces it whole.
     */
    private List<CourseItem> courses = new ArrayList<>();
    private List<CourseItem.Detail> schedules = new ArrayList<>();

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

    @Override
    protected void load() {
        if (id == null) {
            request(api().getCourseInfoList(AppConfig.brandId), "CourseInfoAPI", list -> {
                AppConfig.aboutCourseLoaded = true;
                courses = list;
                List<String[]> rows = new ArrayList<>();
                for (CourseItem course : list) {
                    rows.add(new String[]{course.getPicture(), course.getName(), course.getTeacherName() + "・" + course.getStoreName()});
                }
                adapter.setRows(rows);
            });
        } else {
            request(api().getCourseInfo(id), "CourseInfoAPI", course -> {
                // The header text is HTML: the subtitle, a line break, then teacher・store followed
                // directly by the memo with no separator, so any break before the memo comes from
                // the memo's own markup.
                showHeader(course.getPicture(), course.getName(), Html.fromHtml(course.getSubtitle() + "<br>"
                        + course.getTeacherName() + "・" + course.getStoreName() + course.getMemo(), Html.FROM_HTML_MODE_COMPACT));
                schedules = course.getSchedules();
                List<String[]> rows = new ArrayList<>();
                for (CourseItem.Detail schedule : schedules) {
                    // Schedule rows carry no picture (null) and repeat the course name under each
                    // schedule's time.
                    rows.add(new String[]{null, schedule.getTime(), course.getName()});
                }
                adapter.setRows(rows);
            });
        }
    }

    @Override
    protected void onRowClick(int position) {
        if (id == null) {
            ((MainActivity) requireActivity()).showCourseInfo(courses.get(position).getCourseId());
        } else {
            ((MainActivity) requireActivity()).showCourseDetail(schedules.get(position));
        }
    }
}
