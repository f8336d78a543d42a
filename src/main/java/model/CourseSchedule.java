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

    public static class CourseSlot {
        private String date;

        public String getDate() {
            return date;
        }
    }
}
