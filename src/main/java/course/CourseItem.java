package course;

import java.util.List;

/**
 * A course of the Introduction tab: what it is, who teaches it where, and, on its own page, its
 * schedules of the coming week.
 */
public class CourseItem {
    private String courseId, name, subtitle, teacherName, storeName, picture, memo;
    private List<Detail> schedules;

    public String getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getPicture() {
        return picture;
    }

    public String getMemo() {
        return memo;
    }

    public List<Detail> getSchedules() {
        return schedules;
    }

    /**
     * The course and the schedule that the course detail page opens.
     */
    public static class Detail {
        private String courseId;
        private String scheduleId;
        private String time;

        public String getCourseId() {
            return courseId;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public String getTime() {
            return time;
        }
    }
}
