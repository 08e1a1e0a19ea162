/*
 * Stores and reads accelerometer samples in the sensor table of sensor.db, and creates the app's
 * three tables. insertSensorsFast writes a batch on a connection the caller owns, inside one
 * transaction. The query methods open their own connection, build SQL from the caller's fragments,
 * and turn each row into either GSensorData (time as long, axes as float) or SensorData (every
 * column at full precision). updateLogId attaches samples stored with LOG_ID -1 to a log once that
 * log's id is known.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.GSensorData;
import com.norritec.data.SensorData;

import java.util.ArrayList;

public abstract class SensorDao {
    public static void insertSensorsFast(Context context, SQLiteDatabase db, ArrayList<SensorData> arr) {
        // A null list or a null connection returns without writing anything.
        if (arr == null)
            return;
        if (db == null)
            return;

        String sql = "insert into sensor " +
                "(LOG_ID, ELAPSE,X ,Y,Z)" +
                " values(?,?,?,?,?)";

        SQLiteStatement stmt = db.compileStatement(sql);

        // All rows are committed together in one transaction, or none are if an exception escapes
        // the loop.
        db.beginTransaction();
        try {
            for (int i = 0; i < arr.size(); i++) {
                SensorData data = arr.get(i);
                stmt.clearBindings();
                // Samples stored with logId -1 are the ones that updateLogId later gives a real
                // log id.
                stmt.bindLong(1, data.logId);
                stmt.bindDouble(2, data.timeMillis);
                stmt.bindDouble(3, data.accelX);
                stmt.bindDouble(4, data.accelY);
                stmt.bindDouble(5, data.accelZ);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
        Log.d("gsensor", "Add_sensorData_fast: ");
    }

    /**
     * DbVersion.migrateV1ToV2 calls this after deleting the database file to rebuild empty tables;
     * each creation uses IF NOT EXISTS and its own connection.
     */
    public static void createAllTables(Context context) {
        createSensorTable(context);
        WorkoutDao.createWorkoutTable(context);
        LogDao.createLogTable(context);
    }

    public static void createSensorTable(Context context) {
        String db_filename = "sensor.db";
        SensorDbHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        String sql = "CREATE TABLE IF NOT EXISTS sensor" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "LOG_ID INTEGER, ELAPSE DOUBLE, X DOUBLE, Y DOUBLE, Z DOUBLE" +
                ")";
        dbHelper.execSql(db, sql);

        dbHelper.close();
        db.close();
    }


    /**
     * The raw list holds GSensorData elements; query errors are logged, and any rows read before
     * the error are still returned.
     */
    public static ArrayList querySensors(Context context, String where_str, String order_str, String limit1_str, String limit2_str) {
        ArrayList<GSensorData> al = new ArrayList<>();
        String db_filename = "sensor.db";
        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return al;

        try {
            String sql = "SELECT * FROM sensor " + where_str + "  " + order_str + "  " + limit1_str + "  " + limit2_str + " ";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    GSensorData data = new GSensorData();

                    // ELAPSE is truncated to long and each axis is narrowed to float; for example,
                    // 1234.9 becomes 1234.
                    data.setValues(
                            (long) cursor.getDouble(cursor.getColumnIndex("ELAPSE")),
                            (float) cursor.getDouble(cursor.getColumnIndex("X")),
                            (float) cursor.getDouble(cursor.getColumnIndex("Y")),
                            (float) cursor.getDouble(cursor.getColumnIndex("Z")));
                    al.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.i("gsensor", e.getMessage());
        }
        dbHelper.close();
        db.close();

        return al;
    }

    /**
     * Unlike querySensors, this keeps full double precision and also fills rowId and logId.
     */
    public static ArrayList<SensorData> querySensorData(Context context, String where_str, String order_str, String limit1_str, String limit2_str) {
        ArrayList<SensorData> al = new ArrayList<>();
        String db_filename = "sensor.db";
        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return al;

        try {
            String sql = "SELECT * FROM sensor " + where_str + "  " + order_str + "  " + limit1_str + "  " + limit2_str + " ";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    SensorData data = new SensorData();
                    data.rowId = cursor.getLong(cursor.getColumnIndex("id"));
                    data.logId = cursor.getLong(cursor.getColumnIndex("LOG_ID"));
                    data.timeMillis = cursor.getDouble(cursor.getColumnIndex("ELAPSE"));
                    data.accelX = cursor.getDouble(cursor.getColumnIndex("X"));
                    data.accelY = cursor.getDouble(cursor.getColumnIndex("Y"));
                    data.accelZ = cursor.getDouble(cursor.getColumnIndex("Z"));

                    al.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.i("gsensor", e.getMessage());
        }
        dbHelper.close();
        db.close();

        return al;
    }

    public static SensorData querySensor(Context context, String where_str, String order_str, String limit1_str, String limit2_str) {
        ArrayList<SensorData> arr = querySensorData(context, where_str, order_str, limit1_str, limit2_str);

        // When nothing matches, a new SensorData is returned instead of null, so callers cannot
        // use null to detect a miss.
        if (arr.size() == 0)
            return new SensorData();
        else
            return arr.get(0);
    }

    /**
     * Update sensor data with new log ID
     * "update  sensor  set LOG_ID=" + id + " where LOG_ID=-1 ";
     *
     * @param context App context
     * @param id      the new log ID for the unlabeled sensor data
     */
    public static void updateLogId(Context context, long id) {
        String logdb_filename = "sensor.db";
        SensorDbHelper dbHelper = new SensorDbHelper(context, logdb_filename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // For example, id 7 gives "update  sensor  set LOG_ID=7 where LOG_ID=-1 ", and rows that
        // already have a log id are left unchanged.
        String sql = "update  sensor  set LOG_ID=" + id + " where LOG_ID=-1 ";
        dbHelper.execSql(db, sql);

        dbHelper.close();
        db.close();
        Log.d("gsensor", "update_log_id");
    }
}
