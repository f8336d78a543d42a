package analytics;

import app.util.AppLog;

/**
 * Reports the app's events. The analytics service is not rebuilt here: each event goes to AppLog.
 */
public class Tracker {
    private static final Tracker instance = new Tracker();
    private final TrackerSession logger = new TrackerSession();

    public static Tracker getInstance() {
        return instance;
    }

    public TrackerSession getLogger() {
        return logger;
    }

    public static class TrackerSession {
        public void track(AnalyticsEvent event) {
            AppLog.info("Tracker", event.name());
        }
    }
}
