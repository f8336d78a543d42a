package booking;

/**
 * What a booking dialog reports: the change or cancellation went through, or the dialog was left.
 */
public interface BookingCallback {
    void onConfirm();

    void onCancel();
}
