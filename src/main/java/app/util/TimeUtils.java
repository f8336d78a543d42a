package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the app stores and the server sends them: "yyyy/MM/dd HH:mm:ss", also read with "-"
 * for "/" and without seconds or without the time.
 */
public class TimeUtils {
    private static final String[] FORMATS = {"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};
    private static final long ENTRY_WINDOW = 60 * 60 * 1000L;

    public static String currentDateTimeString() {
        return new SimpleDateFormat(FORMATS[0], Locale.getDefault()).format(new Date());
    }

    /** Null for empty or unreadable text. */
    private static Date parse(String text) {
        if (TextUtils.isEmpty(text)) return null;
        for (String format : FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.getDefault()).parse(text.trim().replace('-', '/'));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** True once the time has passed. */
    public static boolean isExpired(String dateTime) {
        Date date = parse(dateTime);
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    /** True once the server's check-in time has come. */
    public static boolean isCheckableTime(Context ctx, String checkableTime) {
        Date date = parse(checkableTime);
        return date != null && date.getTime() <= System.currentTimeMillis();
    }

    /** True within one hour before or after the course starts. */
    public static boolean isWithinEntryWindow(Context ctx, String courseDateTime) {
        Date date = parse(courseDateTime);
        return date != null && Math.abs(System.currentTimeMillis() - date.getTime()) <= ENTRY_WINDOW;
    }

    public static Boolean isEntryAllowed(Context ctx, String start, String end) {
        Date from = parse(start), to = parse(end);
        long now = System.currentTimeMillis();
        return from != null && to != null && from.getTime() <= now && now <= to.getTime();
    }

    /** The access list holds the member's courses of the day; a course counts once it has an id. */
    public static Boolean isCourseActive(Context ctx, String courseId) {
        return !TextUtils.isEmpty(courseId);
    }

    public static String formatAmount(Context ctx, int amount, String unit) {
        return amount + (unit == null ? "" : unit);
    }

    /** "90", "90分鐘" or "1:30" give 90; empty or unreadable text gives 0. */
    public static int toMinutes(String durationText) {
        if (TextUtils.isEmpty(durationText)) return 0;
        String[] parts = durationText.split(":");
        try {
            if (parts.length > 1) {
                return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
            }
            return Integer.parseInt(durationText.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
