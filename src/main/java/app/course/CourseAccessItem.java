/*
 * Holds one booked course that a course pass can enter. Every field has a getter, and all but the
 * card number, the card type and the course codes have setters. CardBannerAdapter builds one line
 * of a course card from each item's start time, course name and teacher name.
 */
package app.course;

import java.util.List;

/**
 * A booked course the member may enter with a course pass. Times are "yyyy-MM-dd HH:mm".
 */
public class CourseAccessItem {
    private String id;
    private String courseName;
    private String courseDate;
    /**
     * All four times are strings in the class comment's format; nothing in this class parses or
     * compares them.
     */
    private String entryStart;
    private String entryEnd;
    private String startTime;
    private String endTime;
    private String teacherName;
    private String room;
    /**
     * The status text is kept as given; nothing here interprets it.
     */
    private String status;
    /**
     * cardNo, cardType and courseCodes have getters only, so through this class's own methods they
     * stay null, and callers must allow for that.
     */
    private String cardNo;
    private String cardType;
    private List<String> courseCodes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseDate() {
        return courseDate;
    }

    public void setCourseDate(String courseDate) {
        this.courseDate = courseDate;
    }

    public String getEntryStart() {
        return entryStart;
    }

    public void setEntryStart(String entryStart) {
        this.entryStart = entryStart;
    }

    public String getEntryEnd() {
        return entryEnd;
    }

    public void setEntryEnd(String entryEnd) {
        this.entryEnd = entryEnd;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public List<String> getCourseCodes() {
        return courseCodes;
    }
}
