package model;

import java.util.List;

/**
 * The courses of one day ("yyyy/MM/dd"); each starts at time ("HH:mm").
 */
public class CourseBookingList {
    private String date;
    private List<CourseBooking> bookings;

    public String getDate() {
        return date;
    }

    public List<CourseBooking> getBookings() {
        return bookings;
    }

    /**
     * courseId is the schedule the course page opens. An EC item is sold in the web shop instead.
     * The rest is what a search result card shows: payWays names the ways it can be paid.
     */
    public static class CourseBooking {
        private String courseId;
        private String courseName;
        private String time;
        private boolean ecItem;
        private String ecItemId;
        private String primaryTeacherId;
        private String fallbackTeacherId;
        private String teacherName, storeName, duration, picture, description, typeName;
        private boolean term;
        private List<String> payWays;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getTime() {
            return time;
        }

        public boolean isEcItem() {
            return ecItem;
        }

        public String getEcItemId() {
            return ecItemId;
        }

        public String getPrimaryTeacherId() {
            return primaryTeacherId;
        }

        public String getFallbackTeacherId() {
            return fallbackTeacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getDuration() {
            return duration;
        }

        public String getPicture() {
            return picture;
        }

        public String getDescription() {
            return description;
        }

        public String getTypeName() {
            return typeName;
        }

        public boolean isTerm() {
            return term;
        }

        public List<String> getPayWays() {
            return payWays;
        }
    }
}
