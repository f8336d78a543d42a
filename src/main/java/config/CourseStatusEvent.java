package config;

/**
 * Tells the screens to reload. Its one value is both the status the observers read (500 means
 * "reload") and the delay in ms after which BookingNotifier hands the event on.
 */
public class CourseStatusEvent {
    private int code;

    public int getCode() {
        return code;
    }

    public void setDelay(int delay) {
        this.code = delay;
    }
}
