/*
 * Stores and reads workout markers in the workout table of sensor.db; each marker holds a log id,
 * a time and a type code. Every method opens its own SensorDbHelper connection. insertWorkout
 * stores the type as its enum ordinal, and queryWorkouts passes that integer back through
 * setTimeAndCode, so changing the order of the enum constants changes how stored rows are read.
 * updateLogId gives a real log id to markers saved with LOG_ID -1.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norritec.data.WorkoutData;

import java.util.ArrayList;

public abstract class WorkoutDao {
    public static int insertWorkout(Context context, WorkoutData workout) {
        String db_filename = "sensor.db";
        SensorDbHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns -1 when the database cannot be opened or when workout is null.
        if (db == null || workout == null) {
            return -1;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("LOG_ID", workout.logId);
        values.put("TIME_MS", workout.timeMillis);
        // The ordinal is the constant's position in the enum; for example, the third constant is
        // stored as 2.
        values.put("TYPE", workout.type.ordinal());

        // Insert the new row, returning the primary key value of the new row
        workout.workoutId = db.insert("workout", null, values);
        dbHelper.close();
        db.close();
        return 0;
    }

    public static void createWorkoutTable(Context context) {
        String db_filename = "sensor.db";
        SensorDbHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        String sql = "CREATE TABLE IF NOT EXISTS workout" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "LOG_ID INTEGER, TIME_MS DOUBLE, TYPE INTEGER\t)";
        dbHelper.execSql(db, sql);
        dbHelper.close();
        db.close();
    }

    public static ArrayList queryWorkouts(Context context, String where_str, String order_str, String limit1_str, String limit2_str) {
        ArrayList<WorkoutData> al = new ArrayList<>();
        String db_filename = "sensor.db";
        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return al;

        try {
            String sql = "SELECT * FROM workout " + where_str + "  " + order_str + "  " + limit1_str + "  " + limit2_str + " ";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    WorkoutData data = new WorkoutData();
                    data.workoutId = cursor.getLong(cursor.getColumnIndex("id"));
                    data.logId = cursor.getLong(cursor.getColumnIndex("LOG_ID"));
                    // TIME_MS is read as a double and truncated to long before being passed along
                    // with the integer type code.
                    data.setTimeAndCode(
                            (long) cursor.getDouble(cursor.getColumnIndex("TIME_MS")),
                            cursor.getInt(cursor.getColumnIndex("TYPE")));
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

    public static WorkoutData queryWorkout(Context context, String where_str, String order_str, String limit1_str, String limit2_str) {
        ArrayList<WorkoutData> arr = queryWorkouts(context, where_str, order_str, limit1_str, limit2_str);
        // When nothing matches, a new WorkoutData is returned instead of null.
        if (arr.size() == 0)
            return new WorkoutData();
        else
            return arr.get(0);
    }

    /**
     * Update workout points with new log ID
     * "update  workout  set LOG_ID=" + id + " where LOG_ID=-1 ";
     *
     * @param context App context
     * @param id      the new log ID for the unlabeled workout points
     */
    public static void updateLogId(Context context, long id) {
        String logdb_filename = "sensor.db";
        SensorDbHelper dbHelper = new SensorDbHelper(context, logdb_filename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // For example, id 7 sets LOG_ID to 7 on every workout row whose LOG_ID is -1.
        String sql = "update  workout  set LOG_ID=" + id + " where LOG_ID=-1 ";
        dbHelper.execSql(db, sql);

        dbHelper.close();
        db.close();
        Log.d("gsensor", "update_log_id");
    }
}
