/*
 * Keeps the version of sensor.db in a one-column build table and stamps an older database that
 * already has the current tables as VERSION_2. Methods taking a Context open their own
 * SensorDbHelper at helper version 1 and close it afterwards. migrate and the package-level
 * saveVersionInfo instead write through a handle the caller already holds open. Rows are only
 * appended or updated in place, so the newest row, the one with the highest id, is the current
 * version.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.DbVersionInfo;

/**
 * The build table, which holds the version of sensor.db, and the step that stamps a database
 * that already has the current tables.
 */
public abstract class DbMigrator {
    /**
     * IF NOT EXISTS lets both createVersionTable and migrate run this statement on a file that may
     * already hold the table.
     */
    static final String CREATE_BUILD = "CREATE TABLE IF NOT EXISTS build" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT, VERSION INTEGER)";

    public static void createVersionTable(Context context) {
        // With helper version 1 and empty onCreate and onUpgrade, opening the file never builds or
        // changes tables by itself; only the statement below does.
        SensorDbHelper dbHelper = new SensorDbHelper(context, "sensor.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.execSql(db, CREATE_BUILD);
        dbHelper.close();
    }

    public static void saveVersionInfo(Context context, DbVersionInfo info) {
        SensorDbHelper dbHelper = new SensorDbHelper(context, "sensor.db", null, 1);
        saveVersionInfo(dbHelper.getWritableDatabase(), info);
        dbHelper.close();
    }

    /**
     * Inserts a row when info has none yet, else updates its own row.
     */
    static void saveVersionInfo(SQLiteDatabase db, DbVersionInfo info) {
        ContentValues values = new ContentValues();
        values.put("VERSION", info.version);
        // -1 is DbVersionInfo's default, so a fresh object always inserts. The new row id is
        // stored back, so saving the same object again updates that row instead of adding another.
        if (info.rowId == -1) {
            info.rowId = db.insert("build", null, values);
        } else {
            db.update("build", values, "id=?", new String[]{String.valueOf(info.rowId)});
        }
    }

    /**
     * The newest row of the build table, or rowId -1 when there is none.
     */
    public static DbVersionInfo loadVersionInfo(Context context, String db_file) {
        DbVersionInfo info = new DbVersionInfo();
        SensorDbHelper dbHelper = new SensorDbHelper(context, db_file, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, VERSION FROM build ORDER BY id DESC LIMIT 1", null);
        // When the table has no rows, the defaults stay: rowId -1 and version 0.
        if (cursor.moveToFirst()) {
            info.rowId = cursor.getLong(0);
            info.version = cursor.getInt(1);
        }
        cursor.close();
        dbHelper.close();
        return info;
    }

    /**
     * A database that holds the current tables but no version row is stamped VERSION_2, so that
     * migrateV1ToV2 keeps its logs. Any other database is left as it is.
     */
    public static void migrate(Context context, SensorDbHelper helper, SQLiteDatabase db) {
        // Both checks must pass. A file already past VERSION_1, or one without the current tables,
        // gets no build table or row from here.
        if (DbVersion.getDbVersion(context, "sensor.db") != DbVersion.VERSION_1)
            return;
        if (!DatabaseCleaner.isSchemaValid(context, "sensor.db"))
            return;
        helper.execSql(db, CREATE_BUILD);
        DbVersionInfo info = new DbVersionInfo();
        info.version = DbVersion.VERSION_2;
        saveVersionInfo(db, info);
    }
}
