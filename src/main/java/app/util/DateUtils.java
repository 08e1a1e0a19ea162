/*
 * Parses 14-digit "yyyyMMddHHmmss" timestamps in the default time zone into epoch milliseconds.
 * Both methods return 0 when parsing fails.
 */
package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {
    public static long parseTimestamp(String s)
    {
        Date date = null;
        // The default lenient parsing accepts out-of-range fields by rolling them over. Text after
        // the 14 digits is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date==null?0 : date.getTime();
    }

    public static long parseTimestampOrZero(String s)
    {
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        long milliseconds = 0;
        try {
            // A ParseException leaves milliseconds at its initial 0, so the result matches
            // parseTimestamp.
            milliseconds = sdf.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }
}
