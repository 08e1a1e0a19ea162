/*
 * Reads and writes rows of the log table in sensor.db. insertLogs and queryLogs work on a
 * connection the caller opened and leave it open; the other methods open and close their own.
 * loadLogRange counts rows with LOGGING=0 and then uses queryLogs to fetch the earliest and latest
 * of those rows by DATETIME. queryLogsFromDb wraps queryLogs in its own connection, and updateLog
 * overwrites one row chosen by its id.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.norritec.data.LogData;

import java.util.ArrayList;

import app.model.LogRange;

public abstract class LogDao {
    /**
     * The caller owns db. Every row in the list is written inside one transaction, so an exception
     * partway through rolls back the whole batch.
     */
    public static void insertLogs(Context context, SQLiteDatabase db, ArrayList<LogData> ALlogData) {
        if (db == null)
            return;

        String sql = "insert into log " +
                "(ELAPSE,DATETIME ,NOTE, LOGGING,DURATION_SEC,POINTS)" +
                " values(?,?,?,?,?,?)";

        SQLiteStatement stmt = db.compileStatement(sql);

        db.beginTransaction();
        try {
            for (int i = 0; i < ALlogData.size(); i++) {
                LogData data = ALlogData.get(i);
                // The single compiled statement is reused for every row, so the values bound for
                // the previous row are cleared first.
                stmt.clearBindings();
                stmt.bindDouble(1, data.timeMillis);
                stmt.bindString(2, data.formatDatetime());
                stmt.bindString(3, data.label);
                // LOGGING holds logType and POINTS holds stepCount. readLogData maps them back
                // the same way.
                stmt.bindLong(4, data.logType);
                stmt.bindLong(5, data.durationSec);
                stmt.bindLong(6, data.stepCount);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db.endTransaction();
        }
    }

    public static void createLogTable(Context context) {
        String db_filename = "sensor.db";
        SensorDbHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        // IF NOT EXISTS makes repeated calls leave an existing table and its rows unchanged.
        String sql = "CREATE TABLE IF NOT EXISTS log" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ELAPSE DOUBLE, DATETIME TEXT, NOTE TEXT, LOGGING INTEGER, DURATION_SEC INTEGER, POINTS INTEGER" +
                ")";
        dbHelper.execSql(db, sql);

        dbHelper.close();
        db.close();
    }

    /**
     * id is left out of these values, so an update through them never changes a row's key.
     */
    private static ContentValues toContentValues(Context context, LogData logData) {
        ContentValues values = new ContentValues();
        values.put("ELAPSE", logData.timeMillis);
        // Writes datetime as stored, whereas insertLogs writes formatDatetime().
        values.put("DATETIME", logData.datetime);
        values.put("NOTE", logData.label);
        values.put("LOGGING", logData.logType);
        values.put("DURATION_SEC", logData.durationSec);
        values.put("POINTS", logData.stepCount);
        return values;
    }

    /**
     * Returns null when the database cannot be opened or when no row has LOGGING=0. Otherwise it
     * returns a LogRange with the count and the first and last of those rows.
     */
    public static LogRange loadLogRange(Context context, String db_filename) {
        ArrayList<LogData> logData = new ArrayList<>();

        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return null;

        LogRange logRange = new LogRange();
        // The count comes from DbUtils.countRows, which opens a second connection to the same
        // file.
        logRange.count = DbUtils.countRows(context, db_filename, "log", "LOGGING=0");
        if (logRange.count == 0) {
            // ##### empty db list here #####
            dbHelper.close();
            db.close();
            return null;
        }

        /** query db for first row : earliest DATETIME */
        ArrayList<LogData> al_tmp = LogDao.queryLogs(context, db, "where LOGGING=0", "order by DATETIME ASC", "limit 1", "");
        // DATETIME is TEXT, so the two queries order rows by string comparison, which is
        // chronological only when the stored format sorts that way.
        if (al_tmp.size() != 0) {
            logRange.first = al_tmp.get(0);
        }

        /** query db for last row : latest DATETIME */
        al_tmp = LogDao.queryLogs(context, db, "where LOGGING=0", "order by DATETIME DESC", "limit 1", "");
        if (al_tmp.size() != 0) {
            logRange.last = al_tmp.get(0);
        }

        dbHelper.close();
        db.close();

        return logRange;
    }

    /**
     * Reads the row the cursor is currently on, which must include all seven log columns under
     * these names.
     */
    public static LogData readLogData(Context context, Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        LogData log = new LogData();
        log.rowId = cursor.getLong(cursor.getColumnIndex("id"));
        log.timeMillis = cursor.getDouble(cursor.getColumnIndex("ELAPSE"));
        log.datetime = cursor.getString(cursor.getColumnIndex("DATETIME"));
        log.label = cursor.getString(cursor.getColumnIndex("NOTE"));
        log.logType = cursor.getInt(cursor.getColumnIndex("LOGGING"));
        log.durationSec = cursor.getInt(cursor.getColumnIndex("DURATION_SEC"));
        log.stepCount = cursor.getLong(cursor.getColumnIndex("POINTS"));
        log.setTimeMillis(log.datetime);
        return log;
    }


    public static ArrayList<LogData> queryLogs(Context context, SQLiteDatabase db, String where_str, String order_str, String limit1_str, String limit2_str) {
        ArrayList<LogData> al = new ArrayList<>();

        if (db == null)
            return al;

        // The fragments are joined in order with spaces, so each must carry its own keyword. For
        // example, "where LOGGING=0", "order by DATETIME ASC", "limit 1" and "" produce "SELECT *
        // FROM log where LOGGING=0  order by DATETIME ASC  limit 1". An empty string leaves that
        // clause out.
        String sql = "SELECT * FROM log " + where_str + "  " + order_str + "  " + limit1_str + "  " + limit2_str + " ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                LogData data = readLogData(context, cursor);
                if (data != null)
                    al.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return al;
    }

    public static ArrayList<LogData> queryLogsFromDb(Context context, String db_filename, String where_str, String order_str, String limit1_str, String limit2_str) {
        ArrayList<LogData> al = new ArrayList<>();
        ArrayList<LogData> result;
        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return al;

        // al is returned only on the null-database path; otherwise the list built by queryLogs is
        // returned.
        result = queryLogs(context, db, where_str, order_str, limit1_str, limit2_str);
        dbHelper.close();
        db.close();
        return result;
    }


    public static void updateLog(Context context, LogData log) {
        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, "sensor.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return;

        // Matches only by rowId and overwrites all six data columns with the values in log.
        String where_str = "id=" + log.rowId;
        // The number of rows changed is ignored, so a rowId with no matching row changes nothing
        // and reports nothing.
        db.update("log", toContentValues(context, log), where_str, null);
        dbHelper.close();
        db.close();
    }

}
