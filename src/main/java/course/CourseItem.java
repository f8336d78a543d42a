package course;

public class CourseItem {

    /**
     * The course and the schedule that the course detail page opens.
     */
    public static class Detail {
        private String courseId;
        private String scheduleId;

        public String getCourseId() {
            return courseId;
        }

        public String getScheduleId() {
            return scheduleId;
        }
    }
}
