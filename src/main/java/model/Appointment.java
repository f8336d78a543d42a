package model;

import java.util.List;

import user.Partner;

/**
 * One of the member's own bookings of a course: the headcount, the partners booked with it and
 * the booked schedule.
 */
public class Appointment {
    private String courseId;
    private int count;
    private String remark;
    private Schedule schedule;
    private List<Partner> attendees;

    public String getCourseId() {
        return courseId;
    }

    public int getCount() {
        return count;
    }

    public String getRemark() {
        return remark;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public List<Partner> getAttendees() {
        return attendees;
    }

    public static class Schedule {
        private List<Slot> slots;

        public List<Slot> getSlots() {
            return slots;
        }
    }

    public static class Slot {
        // The slot's length as text, read by TimeUtils.toMinutes.
        private String durationText;

        public String getDurationText() {
            return durationText;
        }
    }
}
