/*
 * Turns a course's date and start and end times into epoch milliseconds in the device's default
 * time zone. isEventExist uses them to look for an event with the same title and exact times, and
 * addEvent uses them to insert one. Because both methods go through millis, an event added here is
 * found again by the lookup.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A course in the phone's calendar, through the calendar provider: whether it is there (same
 * title, start and end) and adding it to the first calendar. Date is "yyyy/MM/dd", times "HH:mm".
 */
public class CalendarEventHelper {
    /**
     * Matching ignores the description, so a course whose description changed still counts as
     * already added.
     */
    private static final String SELECTION = CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=? AND "
            + CalendarContract.Events.DTEND + "=?";

    private static long millis(String date, String time) throws ParseException {
        // Dashes become slashes, so a date written as yyyy-MM-dd parses like yyyy/MM/dd; "09:30"
        // on a given day gives that day's 9:30 local time.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).parse(date.replace('-', '/') + " " + time).getTime();
    }

    public boolean isEventExist(Context context, String title, String description, String date, String start, String end) {
        // The times go in as decimal strings of milliseconds; try-with-resources closes the cursor
        // on every path.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                SELECTION, new String[]{title, String.valueOf(millis(date, start)), String.valueOf(millis(date, end))}, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (ParseException e) {
            // A date or time that can't be read counts as no event.
            return false;
        }
    }

    /** Throws when the date can't be read or the phone has no calendar to add to. */
    public void addEvent(Context context, String title, String description, String date, String start, String end, String sessionId)
            throws ParseException {
        long calendarId;
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            // The first row the provider returns is used, since no sort order or filter is given.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("no calendar");
            }
            calendarId = cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        // The times are parsed only after a calendar is found, so a missing calendar is reported
        // before a bad date.
        values.put(CalendarContract.Events.DTSTART, millis(date, start));
        values.put(CalendarContract.Events.DTEND, millis(date, end));
        // The event's zone is the same default zone that millis parsed in, so the stored times
        // keep their local meaning.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if (sessionId != null) {
            values.put(CalendarContract.Events.UID_2445, sessionId);
        }
        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        // A null Uri from insert means the provider added nothing; its message tells it apart from
        // the missing-calendar case.
        if (uri == null) {
            throw new IllegalStateException("not added");
        }
    }
}
