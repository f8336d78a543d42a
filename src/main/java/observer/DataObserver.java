package observer;

import java.util.Observable;
import java.util.Observer;

/**
 * An observer of BookingNotifier; screens override update and call super first.
 */
public class DataObserver implements Observer {
    @Override
    public void update(Observable o, Object arg) {
    }
}
