package model;

/**
 * One seat of a booking request: the member, or a partner when userId and partnerId are set.
 */
public class BookingItem {
    private String name;
    private String memberId;
    private String userId;
    private String partnerId;
    private String courseId;
    private String bookingTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }
}
