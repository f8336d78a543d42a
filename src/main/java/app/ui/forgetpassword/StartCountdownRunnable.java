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
        countdownHandler.post(countdownHandler.tickTask::run); // Start the countdown.
    }
}
