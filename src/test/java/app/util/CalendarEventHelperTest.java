/*
 * Tests CalendarEventHelper against an in-memory calendar provider registered under the calendar
 * authority, so the helper's queries and inserts reach it. The provider reports a single calendar.
 * It matches an event only when a query's selection arguments equal the title, start and end of
 * one it stored. Finding the added event, then missing it on another day, shows how the helper
 * keys events.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class CalendarEventHelperTest {
    /** The phone's calendar: one calendar, and events kept as {title, start, end}. */
    public static class Calendar extends ContentProvider {
        /**
         * Each entry is {title, start, end} as text, in insertion order; an entry's position is
         * the _id a query reports for it.
         */
        final List<List<String>> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor always has just an _id column, so a query with no match returns an empty
            // cursor rather than null.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (uri.equals(CalendarContract.Calendars.CONTENT_URI)) {
                cursor.addRow(new Object[]{1});
            } else if (events.contains(Arrays.asList(args))) {
                cursor.addRow(new Object[]{events.indexOf(Arrays.asList(args))});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // getAsString turns a numeric start or end into its text, which a later query's
            // arguments must match.
            events.add(Arrays.asList(values.getAsString(CalendarContract.Events.TITLE), values.getAsString(CalendarContract.Events.DTSTART),
                    values.getAsString(CalendarContract.Events.DTEND)));
            // The appended id is the list size after the add, so the first event gets 1 here while
            // query reports it as 0.
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anAddedCourseIsFoundThereAfterwardsAndOnlyAtItsOwnTime() throws Exception {
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        CalendarEventHelper helper = new CalendarEventHelper();
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertFalse(helper.isEventExist(context, "晨間流動瑜珈", "", "2026/12/19", "07:00", "08:00"));
        helper.addEvent(context, "晨間流動瑜珈", "", "2026/12/19", "07:00", "08:00", null);
        assertTrue(helper.isEventExist(context, "晨間流動瑜珈", "", "2026/12/19", "07:00", "08:00"));
        assertFalse(helper.isEventExist(context, "晨間流動瑜珈", "", "2026/12/20", "07:00", "08:00"));
    }
}
