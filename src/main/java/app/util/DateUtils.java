package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared formatters, all built with the default locale and time zone in effect when the class
 * loaded. SimpleDateFormat keeps mutable state during parse and format, so one instance must not
 * be used from several threads at once.
 */
public class DateUtils {

    public static SimpleDateFormat dateTimeSecFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat dateTimeMinFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static SimpleDateFormat monthYearFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    public static SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
    public static SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
    public static SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());

    public static SimpleDateFormat weekdayFullFormat = new SimpleDateFormat("EEEE", Locale.getDefault()); // Tuesday for EN or อังคาร for TH
    public static SimpleDateFormat weekdayShortFormat = new SimpleDateFormat("E", Locale.getDefault());

    public static SimpleDateFormat dateFormatAlt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static SimpleDateFormat monthYearFormatAlt = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    /**
     * The month has no padding: March prints "3", not "03".
     */
    public static SimpleDateFormat yearMonthNumFormat = new SimpleDateFormat("yyyy M", Locale.getDefault());


    public static SimpleDateFormat slashDateWeekdayFormat = new SimpleDateFormat("yyyy/MM/dd EEE", Locale.getDefault());
    public static SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    public static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d", Locale.getDefault());

    /**
     * The quoted 'Z' is a literal letter, not a zone offset. Times are written and read in this
     * formatter's own time zone.
     */
    protected static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    public static SimpleDateFormat dateTimeSecFormatAlt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat isoDateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static SimpleDateFormat timeSecFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat monthYearFormatB = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    /**
     * Eight digits with no separators and the year first, so strings with four-digit years sort in
     * date order as plain text.
     */
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public static SimpleDateFormat dayFormatAlt = new SimpleDateFormat("dd", Locale.getDefault());
    public static SimpleDateFormat dateTimeSecFormatB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat compactDateFormatAlt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Gets the current date and time.
     *
     * @return The current date and time as a Date object.
     */
    private static Date now() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Formats the current date and time as a string using the given DateFormat.
     *
     * @param format The DateFormat to use for formatting.
     * @return The current date and time formatted as a string.
     */
    public static String formatNow(SimpleDateFormat format) {
        return formatObject(now(), format);
    }

    /**
     * Parses a string representation of a date using the given DateFormat and returns the parsed Date.
     *
     * @param dateString The string representation of the date.
     * @param format     The DateFormat to use for parsing.
     * @return The parsed Date object, or a Date of -1 milliseconds since epoch if parsing fails.
     */
    private static Date parseDate(String dateString, SimpleDateFormat format) {
        // Parse failures return Date(-1), one millisecond before the epoch, instead of null or an
        // exception. Callers cannot tell this apart from a parsed instant.
        try {
            // Parsing is lenient by default, so out-of-range fields roll over (month 13 becomes
            // January of the next year). Text after a successful match is ignored.
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(-1);
        }
    }

    /**
     * Checks if the date represented by the first string is after the date represented by the second string.
     *
     * @param date1  The first date string.
     * @param date2  The second date string.
     * @param format The DateFormat to use for parsing.
     * @return true if date1 is after date2, false otherwise.
     */
    public static boolean isAfter(String date1, String date2, SimpleDateFormat format) {
        // Equal dates give false. An unparseable date1 becomes Date(-1), which is earlier than any
        // instant after the epoch. For such a date1, isAfter is false and isBefore is true.
        return ((!isSameDate(date1, date2, format)) && parseDate(date1, format).after(parseDate(date2, format)));
    }

    /**
     * Checks if the date represented by the first string is before the date represented by the second string.
     *
     * @param date1  The first date string.
     * @param date2  The second date string.
     * @param format The DateFormat to use for parsing.
     * @return true if date1 is before date2, false otherwise.
     */
    public static boolean isBefore(String date1, String date2, SimpleDateFormat format) {
        // Same rules as isAfter with the roles reversed. Each string is parsed twice per call.
        return ((!isSameDate(date1, date2, format)) && parseDate(date1, format).before(parseDate(date2, format)));
    }

    /**
     * Checks if the dates represented by two strings are the same.
     *
     * @param date1  The first date string.
     * @param date2  The second date string.
     * @param format The DateFormat to use for parsing.
     * @return true if both dates are the same, false otherwise.
     */
    public static boolean isSameDate(String date1, String date2, SimpleDateFormat format) {
        Date date1Obj = parseDate(date1, format);
        Date date2Obj = parseDate(date2, format);
        // Compares to the millisecond. Two unparseable strings both become Date(-1) and so count
        // as the same date.
        return date1Obj.equals(date2Obj);
    }

    /**
     * Formats a date object as a string using the given DateFormat.
     *
     * @param date   The date to format.
     * @param format The DateFormat to use for formatting.
     * @return The formatted date as a string.
     */
    public static String formatDate(Date date, SimpleDateFormat format) {
        return formatObject(date, format);
    }

    /**
     * Formats an object as a string using the given DateFormat.
     *
     * @param value  The object to format.
     * @param format The DateFormat to use for formatting.
     * @return The formatted object as a string.
     */
    private static String formatObject(Object value, SimpleDateFormat format) {
        // DateFormat.format accepts a Date or a Number holding epoch milliseconds. Any other type
        // throws IllegalArgumentException.
        return format.format(value);
    }

    /**
     * Converts a string representation of a date to a Date object using the given DateFormat.
     *
     * @param dateString The string representation of the date.
     * @param format     The DateFormat to use for parsing.
     * @return The parsed Date object.
     */
    public static Date toDate(String dateString, SimpleDateFormat format) {
        return parseDate(dateString, format);
    }

    /**
     * Parses a string representation of a date into milliseconds since the epoch.
     *
     * @param dateString The string representation of the date.
     * @param format     The DateFormat to use for parsing.
     * @return The number of milliseconds since January 1, 1970, 00:00:00 GMT.
     */
    public static long parseTimeMillis(String dateString, SimpleDateFormat format) {
        // Returns -1 when the string cannot be parsed.
        return parseDate(dateString, format).getTime();
    }

    /**
     * Converts the given milliseconds since the epoch to a formatted string.
     *
     * @param milliseconds The number of milliseconds since January 1, 1970, 00:00:00 GMT.
     * @param format       The DateFormat to use for formatting.
     * @return The formatted date and time as a string.
     */
    public static String formatMillis(long milliseconds, SimpleDateFormat format) {
        // The long is boxed to a Long, which DateFormat formats as epoch milliseconds.
        return formatObject(milliseconds, format);
    }
}
