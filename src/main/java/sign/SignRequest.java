package sign;

import booking.BookingRequest;

/**
 * A booking order to sign in to: its course, time, seats and members.
 */
public class SignRequest extends BookingRequest {
    public SignRequest(String bookingOrderId) {
        super(bookingOrderId);
    }
}
