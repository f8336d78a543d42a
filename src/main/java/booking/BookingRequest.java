/*
 * Carries everything a booking screen passes to the booking dialogs, as plain mutable fields with
 * a getter and a setter each. Only id is fixed at construction and has no setter. BookingPresenter
 * reads courseName, date, time and count for display, source to tell an appointment from an order,
 * and id as the target of its server call. TermCancelRequest extends it for leave. Nothing is
 * validated: unset strings and lists stay null, and unset numbers stay 0.
 */
package booking;

import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;

import java.util.List;

import model.BookingItem;

/**
 * What the booking dialog books, changes or cancels: a course's appointment (source, duration,
 * count, items) or an existing booking order (id is then the order's id).
 */
public class BookingRequest {
    /**
     * Sent as the scheduleId path value to changeBooking for appointments and as the
     * bookingOrderId to cancelBookingOrder otherwise, so what it names depends on source.
     */
    private String id;
    /**
     * Only the exact value "GroupCourse" makes BookingPresenter treat the request as an
     * appointment with an editable headcount.
     */
    private String source;
    private String duration;
    private String courseName;
    private String date;
    private String time;
    private String courseCode;
    private int bookingType;
    /**
     * The starting value of the dialog's counter. A value below 1 is shown as is until the member
     * taps minus or plus, and either tap then gives 1.
     */
    private int count;
    private boolean hasPartners;
    /**
     * The list reference is stored and returned as given, so changes made through either reference
     * are seen by both.
     */
    private List<BookingItem> items;
    private String remark;
    private String courseType;
    private String status;
    private String scheduleId;
    private int sourceType;
    private String courseId;
    private int seats;
    /**
     * Members are typed by the nested class of the server's booking order response.
     */
    private List<BookingOrderInfoResponse.Member> members;
    private String bookingId;

    /**
     * id is the only value the constructor takes; every other field keeps its default until its
     * setter runs.
     */
    public BookingRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean hasPartners() {
        return hasPartners;
    }

    public void setHasPartners(boolean hasPartners) {
        this.hasPartners = hasPartners;
    }

    public List<BookingItem> getItems() {
        return items;
    }

    public void setItems(List<BookingItem> items) {
        this.items = items;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    /**
     * Returns the stored list itself, which stays null if setMembers never ran.
     */
    public List<BookingOrderInfoResponse.Member> getMembers() {
        return members;
    }

    public void setMembers(List<BookingOrderInfoResponse.Member> members) {
        this.members = members;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
