/*
 * Orders yyyy-MM-dd date strings chronologically by parsing both with the ICU formatter and
 * comparing the resulting Dates.
 */
package app.util;

import android.icu.text.SimpleDateFormat;
import android.os.Build;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DateStringComparator implements Comparator<String> {

    @Override
    public int compare(String dateStr1, String dateStr2) {
        Date date1, date2;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                date1 = format.parse(dateStr1);
                date2 = format.parse(dateStr2);
                return date1.compareTo(date2);
            }
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            // An unparseable string ends the comparison, and any sort that uses this comparator,
            // with an unchecked exception.
            throw new RuntimeException(e);
        }

        // Reached below API level N or after the caught android.net.ParseException, so those pairs
        // count as equal.
        return 0;
    }
}
