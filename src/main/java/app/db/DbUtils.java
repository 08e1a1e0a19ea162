package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class DbUtils {
    public static long countRows(Context context, String db_filename, String tablename, String where) {
        long count = 0;
        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return count;
        try {
            // The where text is inserted as given after "where", so it must be a non-empty
            // condition such as "LOGGING=0"; the count is the first column of the single result
            // row.
            Cursor cursor = db.rawQuery("SELECT count(*) FROM " + tablename + " where " + where, null);
            if (cursor.moveToFirst()) {
                count = (int) cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i("gsensor", e.getMessage());
        }
        dbHelper.close();
        db.close();
        return count;
    }

    public static void deleteRows(Context context, String db_filename, String tablename, String where) {
        SensorDbHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // For example, "log" and " id > 0" produce "DELETE FROM log WHERE  id > 0".
        String sql = String.format("DELETE FROM %s WHERE %s", tablename, where);
        dbHelper.execSql(db, sql);
        db.close();
        dbHelper.close();
    }

    public static boolean tableExists(Context context, String db_filename, String tablename) {
        boolean tableExists = false;

        // A null or empty name returns false before any database is opened.
        if (tablename == null || tablename.length() == 0)
            return false;

        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return false;
        Cursor cursor = null;
        try {
            // The name is bound as a parameter, and type='table' keeps indexes and views from
            // matching; any matching row makes the result true.
            cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tablename});
            if (cursor != null && cursor.getCount() > 0) {
                tableExists = true;
            }
        } catch (Exception e) {
            // ignore
        }

        if (cursor != null)
            cursor.close();
        dbHelper.close();
        db.close();

        return tableExists;
    }

    public static ArrayList listTables(Context context, String db_filename) {
        ArrayList<String> al = new ArrayList<String>();

        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return al;
        // The list holds one entry per table and can include SQLite's own tables, such as
        // sqlite_sequence, which AUTOINCREMENT creates.
        Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' ", null);
        if (cursor.moveToFirst()) {
            do {
                String col = cursor.getString(0);
                al.add(col);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        db.close();

        return al;
    }

    public static ArrayList listColumns(Context context, String db_filename, String table_name) {
        ArrayList<String> al = new ArrayList<String>();

        SQLiteOpenHelper dbHelper = new SensorDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return al;
        Cursor cursor = db.rawQuery("PRAGMA table_info( " + table_name + " )", null);
        if (cursor.moveToFirst()) {
            do {
                String col = cursor.getString(1);
                al.add(col);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        db.close();

        return al;
    }
}
