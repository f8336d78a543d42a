/*
 * Checks that BookingNotifier delivers a posted event to its observers on the main looper only
 * once the event's delay has passed. With a 500 ms delay, nothing has arrived after 499 ms of the
 * paused looper's time, and the same event object arrives at 500. The observer records the
 * argument and the looper of the thread that calls it.
 */
package observer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.CourseStatusEvent;

@RunWith(RobolectricTestRunner.class)
public class BookingNotifierTest {
    @Test
    public void postHandsTheEventToObserversOnTheMainThreadAfterItsDelay() {
        Object[] received = new Object[2];
        DataObserver observer = new DataObserver() {
            @Override
            public void update(Observable o, Object arg) {
                // Keeps DataObserver's own handling of the update.
                super.update(o, arg);
                received[0] = arg;
                received[1] = Looper.myLooper();
            }
        };
        BookingNotifier.getInstance().addObserver(observer);
        CourseStatusEvent event = new CourseStatusEvent();
        event.setDelay(500);

        BookingNotifier.getInstance().post(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(received[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertSame(event, received[0]);
        assertSame(Looper.getMainLooper(), received[1]);

        // The notifier is a shared instance, so the observer is removed; an assertion that fails
        // first skips this step.
        BookingNotifier.getInstance().deleteObserver(observer);
    }
}
