/*
 * Reads a LogData from a cursor the caller owns, at a given row. The read is either complete,
 * through LogDao.readLogData, or a summary that holds only elapsed time and date-time. Both return
 * null for a null cursor and leave the cursor open.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.norritec.data.LogData;

public abstract class LogCursorReader {
    public static LogData readLog(Context context, Cursor cursor, int position) {
        if (cursor == null) {
            return null;
        }

        cursor.moveToPosition(position);
        return LogDao.readLogData(context, cursor);
    }

    public static LogData readLogSummary(Context context, Cursor cursor, int position) {
        if (cursor == null) {
            return null;
        }

        cursor.moveToPosition(position);
        // Only ELAPSE and DATETIME are read here, so the summary cursor does not need the other
        // log columns.
        double elapsed_time = cursor.getDouble(cursor.getColumnIndex("ELAPSE"));
        String Datetime_str = cursor.getString(cursor.getColumnIndex("DATETIME"));
        LogData log = new LogData();
        log.timeMillis = elapsed_time;
        log.setTimeMillis(Datetime_str);
        return log;
    }
}
