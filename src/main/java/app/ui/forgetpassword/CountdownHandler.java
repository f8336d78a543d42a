/*
 * Drives the verification dialog's loading overlay and resend-button countdown from messages on
 * the main looper. Message code 0 starts a countdown, 100 shows the loading overlay and -100 hides
 * it; any other code resets the countdown. The three runnables built in the constructor share this
 * handler's fields: the tick runnable reads buttonText, timeFormat and remainingMillis, and the
 * reset runnable restores remainingMillis.
 */
package app.ui.forgetpassword;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bookfastpos.rhythmeast.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

class CountdownHandler extends Handler {
    // Countdown Constants
    final int totalMillis; // 180000 milliseconds = 3 minutes
    final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    String buttonText;
    long remainingMillis;
    final ForgetPasswordDialogFragment fragment;
    Runnable tickTask;
    Runnable resetTask;
    private Runnable startTask;

    CountdownHandler(ForgetPasswordDialogFragment fragmnet, Looper mainLooper) {
        super(mainLooper);
        this.fragment=fragmnet;

        totalMillis = 180000;
        // Formatting the remaining milliseconds as a UTC time keeps mm:ss a pure duration, so
        // 180000 becomes 03:00 in any device time zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        remainingMillis = totalMillis;

        startTask = new StartCountdownRunnable(this);
        tickTask = new CountdownTickRunnable(this);
        resetTask = new CountdownResetRunnable(this);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0: // Start countdown.
                buttonText = fragment.getString(R.string.step_verify);
                post(startTask::run);
                break;

            case 100:
                // Returning early keeps a second show request from restarting the animation.
                if (fragment.loadingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                fragment.loadingLayout.setVisibility(View.VISIBLE);
                Animation mAnim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.progress_loading_animation);
                fragment.loadingImage.startAnimation(mAnim);
                break;

            case -100:
                if (fragment.loadingLayout.getVisibility() == View.GONE) {
                    return;
                }
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.loadingImage.clearAnimation();
                break;

            default:
                post(resetTask::run);
        }
    }
}
