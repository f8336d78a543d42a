package observer;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

import config.CourseStatusEvent;

/**
 * The app's one Observable: screens register while they show and reload on the events posted here.
 */
public class BookingNotifier extends Observable {
    private static final BookingNotifier instance = new BookingNotifier();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static BookingNotifier getInstance() {
        return instance;
    }

    /** Notifies the observers on the main thread once the event's delay has passed. */
    public void post(CourseStatusEvent event) {
        handler.postDelayed(() -> {
            setChanged();
            notifyObservers(event);
        }, event.getCode());
    }
}
