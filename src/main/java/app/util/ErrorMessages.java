/*
 * Turns numeric error codes into localized text: getErrorMessage picks a message string resource
 * and getErrorTitle picks a title string resource, each through its own switch over the same set
 * of negative codes. The two methods share no state and can be called in any order. Unknown codes
 * fall back differently: the message becomes the err_msg_try_again text, while the title becomes
 * an empty string. A caller can therefore test the title for emptiness to tell a listed code from
 * an unlisted one.
 */
package app.util;

import android.content.Context;

import com.bookfastpos.rhythmeast.R;

/**
 * Holds only static lookups and no fields, so it needs no instance.
 */
public class ErrorMessages {
    /**
     * Resolves the message by choosing a resource id in the switch and loading it once at the end
     * with context.getString, which returns the text for the current locale configuration.
     * Example: -720004 selects R.string.err_msg_720004 and returns that string, while 720004
     * without the minus sign matches no case and yields the fallback text.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        // Every non-default case assigns this before break, and the default returns directly, so
        // resId is never read unassigned.
        int resId;
        // Case labels must be distinct compile-time constants, so listing a code twice fails to
        // compile instead of shadowing the earlier entry. Resource names carry the code without
        // its minus sign.
        switch (errorCode) {
            // Each R.string reference must exist as a string resource or the build fails, so a new
            // code needs a matching err_msg_ entry in the resources as well as a case here.
            case -60000004:
                resId = R.string.err_msg_60000004;
                break;
            case -60000000:
                resId = R.string.err_msg_60000000;
                break;
            case -720004:
                resId = R.string.err_msg_720004;
                break;
            case -720003:
                resId = R.string.err_msg_720003;
                break;
            case -720002:
                resId = R.string.err_msg_720002;
                break;
            case -720001:
                resId = R.string.err_msg_720001;
                break;
            case -710030:
                resId = R.string.err_msg_710030;
                break;
            case -710029:
                resId = R.string.err_msg_710029;
                break;
            case -710028:
                resId = R.string.err_msg_710028;
                break;
            case -710027:
                resId = R.string.err_msg_710027;
                break;
            case -710026:
                resId = R.string.err_msg_710026;
                break;
            case -710022:
                resId = R.string.err_msg_710022;
                break;
            case -710020:
                resId = R.string.err_msg_710020;
                break;
            case -710019:
                resId = R.string.err_msg_710019;
                break;
            case -710018:
                resId = R.string.err_msg_710018;
                break;
            case -710017:
                resId = R.string.err_msg_710017;
                break;
            case -710016:
                resId = R.string.err_msg_710016;
                break;
            case -710015:
                resId = R.string.err_msg_710015;
                break;
            case -710014:
                resId = R.string.err_msg_710014;
                break;
            case -710013:
                resId = R.string.err_msg_710013;
                break;
            case -710012:
                resId = R.string.err_msg_710012;
                break;
            case -700019:
                resId = R.string.err_msg_700019;
                break;
            case -700013:
                resId = R.string.err_msg_700013;
                break;
            case -700012:
                resId = R.string.err_msg_700012;
                break;
            case -700011:
                resId = R.string.err_msg_700011;
                break;
            // -70009 and -700009 are different ints; only the exact value listed matches, with no
            // prefix or range grouping.
            case -70009:
                resId = R.string.err_msg_70009;
                break;
            case -70005:
                resId = R.string.err_msg_70005;
                break;
            case -70004:
                resId = R.string.err_msg_70004;
                break;
            // These four codes sit apart from the other -600000xx cases; a switch matches by
            // value, so label order has no effect on the result.
            case -60000015:
                resId = R.string.err_msg_60000015;
                break;
            case -60000020:
                resId = R.string.err_msg_60000020;
                break;
            case -60000021:
                resId = R.string.err_msg_60000021;
                break;
            case -60000024:
                resId = R.string.err_msg_60000024;
                break;
            case -3059:
                resId = R.string.err_msg_3059;
                break;
            case -3056:
                resId = R.string.err_msg_3056;
                break;
            case -3055:
                resId = R.string.err_msg_3055;
                break;
            case -3020:
                resId = R.string.err_msg_3020;
                break;
            case -3017:
                resId = R.string.err_msg_3017;
                break;
            case -3016:
                resId = R.string.err_msg_3016;
                break;
            case -3015:
                resId = R.string.err_msg_3015;
                break;
            case -3013:
                resId = R.string.err_msg_3013;
                break;
            case -1044:
                resId = R.string.err_msg_1044;
                break;
            case -10057:
                resId = R.string.err_msg_10057;
                break;
            case -10056:
                resId = R.string.err_msg_10056;
                break;
            case -10043:
                resId = R.string.err_msg_10043;
                break;
            case -10040:
                resId = R.string.err_msg_10040;
                break;
            case -10005:
                resId = R.string.err_msg_10005;
                break;
            case -10004:
                resId = R.string.err_msg_10004;
                break;
            case -10002:
                resId = R.string.err_msg_10002;
                break;
            default:
                // Any unlisted code lands here, including zero and every positive value. Context
                // is used on this path too, so a null context fails for unknown codes just as it
                // does for known ones.
                return context.getString(R.string.err_msg_try_again); // Return early if no matching error code is found
        }
        // Only reached after a case has set resId, so the lookup always uses one of the listed
        // err_msg_ resources.
        return context.getString(resId);
    }

    /**
     * Same codes and structure as getErrorMessage, but picking err_title_ resources. A code added
     * to one switch and not the other gives either a specific message with an empty title, or a
     * specific title with the generic message. Example: -3059 returns the text of
     * R.string.err_title_3059.
     */
    public static String getErrorTitle(Context context, int errorCode) {
        // Mirrors resId in getErrorMessage: each case sets it, and the default path never reads
        // it.
        int resId;
        switch (errorCode) {
            case -60000004:
                resId = R.string.err_title_60000004;
                break;
            case -60000000:
                resId = R.string.err_title_60000000;
                break;
            case -720004:
                resId = R.string.err_title_720004;
                break;
            case -720003:
                resId = R.string.err_title_720003;
                break;
            case -720002:
                resId = R.string.err_title_720002;
                break;
            case -720001:
                resId = R.string.err_title_720001;
                break;
            case -710030:
                resId = R.string.err_title_710030;
                break;
            case -710029:
                resId = R.string.err_title_710029;
                break;
            case -710028:
                resId = R.string.err_title_710028;
                break;
            case -710027:
                resId = R.string.err_title_710027;
                break;
            case -710026:
                resId = R.string.err_title_710026;
                break;
            case -710022:
                resId = R.string.err_title_710022;
                break;
            case -710020:
                resId = R.string.err_title_710020;
                break;
            case -710019:
                resId = R.string.err_title_710019;
                break;
            case -710018:
                resId = R.string.err_title_710018;
                break;
            case -710017:
                resId = R.string.err_title_710017;
                break;
            case -710016:
                resId = R.string.err_title_710016;
                break;
            case -710015:
                resId = R.string.err_title_710015;
                break;
            case -710014:
                resId = R.string.err_title_710014;
                break;
            case -710013:
                resId = R.string.err_title_710013;
                break;
            case -710012:
                resId = R.string.err_title_710012;
                break;
            case -700019:
                resId = R.string.err_title_700019;
                break;
            case -700013:
                resId = R.string.err_title_700013;
                break;
            case -700012:
                resId = R.string.err_title_700012;
                break;
            case -700011:
                resId = R.string.err_title_700011;
                break;
            case -70009:
                resId = R.string.err_title_70009;
                break;
            case -70005:
                resId = R.string.err_title_70005;
                break;
            case -70004:
                resId = R.string.err_title_70004;
                break;
            case -60000015:
                resId = R.string.err_title_60000015;
                break;
            case -60000020:
                resId = R.string.err_title_60000020;
                break;
            case -60000021:
                resId = R.string.err_title_60000021;
                break;
            case -60000024:
                resId = R.string.err_title_60000024;
                break;
            case -3059:
                resId = R.string.err_title_3059;
                break;
            case -3056:
                resId = R.string.err_title_3056;
                break;
            case -3055:
                resId = R.string.err_title_3055;
                break;
            case -3020:
                resId = R.string.err_title_3020;
                break;
            case -3017:
                resId = R.string.err_title_3017;
                break;
            case -3016:
                resId = R.string.err_title_3016;
                break;
            case -3015:
                resId = R.string.err_title_3015;
                break;
            case -3013:
                resId = R.string.err_title_3013;
                break;
            case -1044:
                resId = R.string.err_title_1044;
                break;
            case -10057:
                resId = R.string.err_title_10057;
                break;
            case -10056:
                resId = R.string.err_title_10056;
                break;
            case -10043:
                resId = R.string.err_title_10043;
                break;
            case -10040:
                resId = R.string.err_title_10040;
                break;
            case -10005:
                resId = R.string.err_title_10005;
                break;
            case -10004:
                resId = R.string.err_title_10004;
                break;
            case -10002:
                resId = R.string.err_title_10002;
                break;
            default:
                // Unlike the message path, an unknown code returns without touching context, so a
                // null context does not throw here.
                return ""; // Return an empty title early if no matching error code is found
        }
        // Loads the chosen title for the current locale; reached only when a case matched.
        return context.getString(resId);
    }
}
