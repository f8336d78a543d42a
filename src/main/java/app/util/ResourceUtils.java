package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. Values are kept as strings; the type ("string", "boolean" or
 * "integer") gives the value of a key never set: null, "false" or "0".
 */
public class ResourceUtils {
    private static final String[] ACCOUNT_KEYS = {"member_account", "member_password", "remember_pwd"};

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getValue(Context ctx, String key, String type) {
        String unset = "boolean".equals(type) ? "false" : "integer".equals(type) ? "0" : null;
        return prefs(ctx).getString(key, unset);
    }

    public static void setValue(Context ctx, String key, String value, String type) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    /** Removes every value; with keepAccount (the remember-me flag) the remembered login stays. */
    public static void clearPreferences(Context ctx, boolean keepAccount) {
        SharedPreferences prefs = prefs(ctx);
        SharedPreferences.Editor editor = prefs.edit().clear();
        if (keepAccount) {
            for (String key : ACCOUNT_KEYS) {
                editor.putString(key, prefs.getString(key, null));
            }
        }
        editor.apply();
    }
}
