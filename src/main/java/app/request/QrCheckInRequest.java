package app.request;

import java.util.ArrayList;

/**
 * A check-in to a booking: the member's account number, the booking, the check-in mode, the
 * extra card numbers (null when there are none) and the client id.
 */
public class QrCheckInRequest {
    private String pnId;
    private String bookingId;
    private int mode;
    private ArrayList<String> extraTags;
    private String clientId;

    public QrCheckInRequest(String pnId, String bookingId, int mode, ArrayList<String> extraTags, String clientId) {
        this.pnId = pnId;
        this.bookingId = bookingId;
        this.mode = mode;
        this.extraTags = extraTags;
        this.clientId = clientId;
    }
}
