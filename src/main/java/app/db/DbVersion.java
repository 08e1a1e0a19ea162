package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import app.model.DbVersionInfo;

public abstract class DbVersion {
    public static String TAG = "gsensor";
    public static int VERSION_1 = 1;
    public static int VERSION_2 = 2;

    public static int getDbVersion(Context context, String db_file) {
        // Always checks "sensor.db", whatever db_file is. A missing build table, or no stored row
        // (rowId -1), counts as version 1.
        if (!DbUtils.tableExists(context, "sensor.db", "build"))
            return VERSION_1;

        DbVersionInfo info = DbMigrator.loadVersionInfo(context, db_file);
        if (info.rowId != -1)
            return info.version;

        return VERSION_1;
    }

    public static void migrateV1ToV2(Context context, String db_file) {
        if (getDbVersion(context, db_file) != VERSION_1)
            return;
        Log.v(TAG, "Migration_V1_to_v2 start ...");

        // Deletes the whole database with its journal and WAL files, so all version-1 data is
        // lost. The tables are then recreated empty.
        File source_db = context.getDatabasePath("sensor.db");
        SQLiteDatabase.deleteDatabase(source_db);
        SensorDao.createAllTables(context);

        // V1_to_v2
        // 1:  create Build table
        DbMigrator.createVersionTable(context);

        // 2: insert version info
        DbVersionInfo info = new DbVersionInfo();
        info.version = VERSION_2;
        DbMigrator.saveVersionInfo(context, info);

        Log.d(TAG, "V1_to_v2:  finish !");
    }
}
