/*
 * Holds the login summary as plain data read through getters, with Record giving one booking row.
 * Nothing here parses the date, time or status strings, and a records list that was never set
 * stays null.
 */
package model;

import java.util.List;

/**
 * The Home page's member summary after login: member number, e-mail, active days and the recent
 * booking records.
 */
public class SessionStore {
    private String memberNo;
    private String email;
    /**
     * An int, so a value that was never set reads as 0 days.
     */
    private int activeDays;
    private List<Record> records;

    public String getMemberNo() {
        return memberNo;
    }

    public String getEmail() {
        return email;
    }

    public int getActiveDays() {
        return activeDays;
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * One row of the recent bookings list; each field is a string kept exactly as it was received.
     */
    public static class Record {
        private String id;
        private String date;
        private String studentName;
        private String location;
        private String status;
        private String courseName;
        private String time;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getLocation() {
            return location;
        }

        public String getStatus() {
            return status;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getTime() {
            return time;
        }
    }
}
