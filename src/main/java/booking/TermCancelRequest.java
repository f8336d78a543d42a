/*
 * Adds to BookingRequest the title and content shown by TermCancelDialog and a cancelable flag.
 * The constructor stores the booking order id as the base id, which TermCancelDialog passes to
 * cancelBookingOrder.
 */
package booking;

/**
 * A term course booking to take leave from, with the dialog's title and content.
 */
public class TermCancelRequest extends BookingRequest {
    private boolean cancelable;
    private String title;
    private String content;

    public TermCancelRequest(String bookingOrderId) {
        super(bookingOrderId);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
