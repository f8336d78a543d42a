package app.ui.forgetpassword;

/**
 * Posts the first tick; each tick then reschedules itself.
 */
class StartCountdownRunnable implements Runnable {
    final CountdownHandler countdownHandler;
    StartCountdownRunnable(CountdownHandler countdownHandler) {
        this.countdownHandler = countdownHandler;
    }

    @Override
    public void run() {
        // Drops the ticks of a countdown already running, so that a second start does not run two.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.post(countdownHandler.tickTask::run); // Start the countdown.
    }
}
