/*
 * Carries one booking order as read-only data for display. No field is assigned in this class, so
 * each value is what was filled in from outside; unset strings, objects and lists are null,
 * booleans are false and ints are 0. Nested types group related parts: two-part texts, booked
 * members, the cancel button's state, makeup tickets and, for term courses, the session with its
 * lessons and leave counts. Dates and times stay as strings, so callers parse them in the formats
 * given above.
 */
package com.galdetia.doraemon.data.response.course;

import java.util.List;

/**
 * One booking order as the booking record page shows it. courseDateTime holds the date
 * ("yyyy/MM/dd ...") and the time ("HH:mm - HH:mm"); entry and exit times are
 * "yyyy/MM/dd HH:mm:ss". courseType is "GroupCourse", "PrivateCourse" or "TermCourse".
 */
public class BookingOrderInfoResponse {
    private String bookingId;
    private String scheduleId;
    private String courseId;
    private String courseName;
    private String courseNotice;
    private String courseType;
    /**
     * Image, TextPair and the other nested types are declared inside this class, so they are
     * distinct from the same-named types in other responses.
     */
    private Image image;
    private String purchaseTime;
    private String orderNumber;
    private String teacherName;
    /**
     * The date and the time share one TextPair of two strings, so a reader picks the side it needs
     * and handles a null pair or a null side.
     */
    private TextPair courseDateTime;
    private String storeName;
    private String location;
    private String bookingTitle;
    private String payUser;
    private TextPair personTicket;
    private String status;
    private String checkStatus;
    private String checkStatusColor;
    private String conflictTag;
    private String description;
    private String trainRecord;
    private boolean linkVisible;
    private String linkText;
    private String linkUrl;
    private String checkableTime;
    private boolean checkinAvailable;
    private boolean bufferEnabled;
    private String entryTime;
    private String exitTime;
    /**
     * This order-level deductStatus is separate from the one in TermCourse, and nothing here keeps
     * the two in step, so read the one the page needs.
     */
    private int deductStatus;
    /**
     * seats is a plain count, and nothing here ties it to the size of members, so a screen showing
     * both reads them separately.
     */
    private int seats;
    private List<Member> members;
    /**
     * When cancelButton is null there is no button state to read; when it is present, its flag is
     * read through isIsEnabled.
     */
    private CancelButton cancelButton;
    private boolean purchaseDetailVisible;
    /**
     * purchaseDetail and purchaseDetailVisible are separate fields, and TermCourse carries its own
     * purchaseDetail as well.
     */
    private String purchaseDetail;
    private MakeupTicket makeupTicket;
    /**
     * termCourse can be null, so a reader checks it before reaching sessionId, lessons or the
     * leave counts.
     */
    private TermCourse termCourse;

    public String getBookingId() {
        return bookingId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseNotice() {
        return courseNotice;
    }

    public String getCourseType() {
        return courseType;
    }

    public Image getImage() {
        return image;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public TextPair getCourseDateTime() {
        return courseDateTime;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getLocation() {
        return location;
    }

    public String getBookingTitle() {
        return bookingTitle;
    }

    public String getPayUser() {
        return payUser;
    }

    public TextPair getPersonTicket() {
        return personTicket;
    }

    public String getStatus() {
        return status;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getCheckStatusColor() {
        return checkStatusColor;
    }

    public String getConflictTag() {
        return conflictTag;
    }

    public String getDescription() {
        return description;
    }

    public String getTrainRecord() {
        return trainRecord;
    }

    public boolean isLinkVisible() {
        return linkVisible;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getCheckableTime() {
        return checkableTime;
    }

    public boolean isCheckinAvailable() {
        return checkinAvailable;
    }

    public boolean isBufferEnabled() {
        return bufferEnabled;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public String getExitTime() {
        return exitTime;
    }

    public int getDeductStatus() {
        return deductStatus;
    }

    public int getSeats() {
        return seats;
    }

    public List<Member> getMembers() {
        return members;
    }

    public CancelButton getCancelButton() {
        return cancelButton;
    }

    public boolean isPurchaseDetailVisible() {
        return purchaseDetailVisible;
    }

    public String getPurchaseDetail() {
        return purchaseDetail;
    }

    public MakeupTicket getMakeupTicket() {
        return makeupTicket;
    }

    public TermCourse getTermCourse() {
        return termCourse;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class TextPair {
        private String left;
        private String right;

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }
    }

    /**
     * One booked seat: the member and the card it was booked with.
     */
    public static class Member {
        private String memberId;
        private String cardNo;

        public String getMemberId() {
            return memberId;
        }

        public String getCardNo() {
            return cardNo;
        }
    }

    public static class CancelButton {
        private String title;
        /**
         * Read through isIsEnabled; it is false when absent, so a missing flag reads as a disabled
         * button.
         */
        private boolean isEnabled;

        public String getTitle() {
            return title;
        }

        public boolean isIsEnabled() {
            return isEnabled;
        }
    }

    public static class MakeupTicket {
        private String ticketName;
        /**
         * ticketCount is 0 when absent, the same as an explicit zero, so the two cannot be told
         * apart.
         */
        private int ticketCount;

        public String getTicketName() {
            return ticketName;
        }

        public int getTicketCount() {
            return ticketCount;
        }
    }

    /**
     * The term course an order belongs to. deductStatus -2 means the deduction failed.
     */
    public static class TermCourse {
        private String sessionId;
        private int deductStatus;
        private List<String> signList;
        private boolean subscription;
        private boolean makeup;
        private boolean cancelable;
        private List<Lesson> lessons;
        /**
         * totalCount and joinCount are independent ints; for example, 10 and 4 come through as
         * given, and any difference such as 10 - 4 = 6 is left to the caller.
         */
        private int totalCount;
        private int joinCount;
        private String periodText;
        /**
         * Read through hasLeaveTicket(); leaveUsed and leaveTotal are kept as given, so 3 used of
         * 2 would pass through unchecked.
         */
        private boolean hasLeaveTicket;
        private int leaveUsed;
        private int leaveTotal;
        private String purchaseDetail;

        public String getSessionId() {
            return sessionId;
        }

        public int getDeductStatus() {
            return deductStatus;
        }

        public List<String> getSignList() {
            return signList;
        }

        public boolean isSubscription() {
            return subscription;
        }

        public boolean isMakeup() {
            return makeup;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public List<Lesson> getLessons() {
            return lessons;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getJoinCount() {
            return joinCount;
        }

        public String getPeriodText() {
            return periodText;
        }

        public boolean hasLeaveTicket() {
            return hasLeaveTicket;
        }

        public int getLeaveUsed() {
            return leaveUsed;
        }

        public int getLeaveTotal() {
            return leaveTotal;
        }

        public String getPurchaseDetail() {
            return purchaseDetail;
        }
    }

    /**
     * Lesson exposes id and date as public fields with no getters, so callers read them directly;
     * id is 0 and date is null when absent.
     */
    public static class Lesson {
        public int id;
        public String date;
    }
}
