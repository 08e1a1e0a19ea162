/*
 * A thin SQLiteOpenHelper that only opens the named file. onCreate and onUpgrade do nothing, so
 * callers create every table themselves through execSql.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database of the app. The tables are made by the DAOs' create methods and by DbVersion,
 * so a new file starts empty.
 */
public class SensorDbHelper extends SQLiteOpenHelper {
    public SensorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs any statement on the given handle, which need not be one this helper opened.
     */
    public void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
