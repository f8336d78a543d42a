package model;

import java.util.List;

/**
 * The member's reserved course slots over a date range.
 */
public class CourseSchedule {
    private List<CourseSlot> slots;

    public List<CourseSlot> getSlots() {
        return slots;
    }

    /** One reserved course: its day ("yyyy-MM-dd") and schedule. */
    public static class CourseSlot {
        private String date;
        private String scheduleId;

        public String getDate() {
            return date;
        }

        public String getScheduleId() {
            return scheduleId;
        }
    }
}
