/*
 * Reads and sets an activity window's brightness override, mapping the window's 0 to 1 value onto
 * 0 to 255 and any negative value onto following the system.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * The brightness of an activity's window, 0 to 255, or -1 when the window follows the system.
 */
public class BrightnessUtils {
    public static int getBrightness(Context ctx) {
        // ctx must be an Activity or the cast throws; a value of 0.5 gives 128.
        float brightness = ((Activity) ctx).getWindow().getAttributes().screenBrightness;
        return brightness < 0 ? -1 : Math.round(brightness * 255);
    }

    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // A negative value turns the override off; 255 gives 1.0, and 128 gives about 0.5.
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 255f;
        activity.getWindow().setAttributes(params);
    }
}
