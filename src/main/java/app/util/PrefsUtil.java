package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A cache of raw strings (JSON replies kept for offline use and the theme).
 */
public class PrefsUtil {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key) {
        return prefs(ctx).getString(key, null);
    }

    public static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static void clear(Context ctx, String key) {
        prefs(ctx).edit().remove(key).apply();
    }
}
