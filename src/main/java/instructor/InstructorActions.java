package instructor;

/**
 * The broadcasts the instructor list receives: reload the instructors, and fit the page to the
 * bottom bar's height.
 */
public class InstructorActions {
    public static final String ACTION_UPDATE_INSTRUCTOR = "newpos.starwars.actUpdateInstructor";
    public static final String ACTION_UPDATE_PAGE_HEIGHT = "newpos.starwars.actUpdatePageHeight_Instructor";
}
