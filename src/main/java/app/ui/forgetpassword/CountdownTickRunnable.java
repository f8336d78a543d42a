/*
 * Runs one countdown second: shows the remaining time on the disabled resend button, subtracts
 * 1000 ms and reschedules itself, so 180000 shows 03:00 through 00:00 over 181 ticks.
 */
package app.ui.forgetpassword;

class CountdownTickRunnable implements Runnable {
    final CountdownHandler countdownHandler;
    CountdownTickRunnable(CountdownHandler countdownHandler) {
        this.countdownHandler=countdownHandler;
    }

    @Override
    public void run() {
        countdownHandler.fragment.resendButton.setEnabled(false);
        countdownHandler.fragment.resendButton.setText(String.format(countdownHandler.buttonText, countdownHandler.timeFormat.format(countdownHandler.remainingMillis)));
        // Subtracting after display means 0 still shows as 00:00; the next value, -1000, ends the
        // run.
        countdownHandler.remainingMillis = countdownHandler.remainingMillis - 1000L;

        if(countdownHandler.remainingMillis < 0) // Countdown ends.
            countdownHandler.post(countdownHandler.resetTask::run); // Reset the handler states.
        else // Continue the countdown.
            countdownHandler.postDelayed(this::run, 1000L); // 1000 milliseconds = 1 second
    }
}
