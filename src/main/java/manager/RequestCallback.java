package manager;

/**
 * The outcome of CourseBookingManager.request(): granted, refused or cancelled.
 */
public interface RequestCallback {
    void onSuccess();

    void onFailure();

    void onCancel();
}
