/*
 * Ends a countdown: clears every pending tick and message on the handler, refills remainingMillis
 * to three minutes, and re-enables the resend button with its resend label.
 */
package app.ui.forgetpassword;

import com.bookfastpos.rhythmeast.R;

class CountdownResetRunnable implements Runnable {
    final CountdownHandler countdownHandler;

    CountdownResetRunnable(CountdownHandler countdownHandler) {
        this.countdownHandler = countdownHandler;
    }

    @Override
    public void run() {
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.remainingMillis = 180000;
        countdownHandler.fragment.resendButton.setEnabled(true);
        countdownHandler.fragment.resendButton.setText(countdownHandler.fragment.getString(R.string.step_resend));
    }
}
