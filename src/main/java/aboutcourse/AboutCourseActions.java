package aboutcourse;

/**
 * The broadcasts the course list receives: reload the courses, and fit the page to the bottom
 * bar's height.
 */
public class AboutCourseActions {
    public static final String ACTION_UPDATE_COURSE_INFO = "newpos.starwars.actUpdateInfo_AboutCourse";
    public static final String ACTION_UPDATE_COURSE_DETAIL = "newpos.starwars.actUpdatePageHeight_AboutCourse";
}
