/*
 * Empties the three data tables of sensor.db and removes the database's side files, and checks
 * whether a given database file has the expected tables and columns. clearAll deletes rows through
 * DbUtils, where each call opens and closes its own connection. It then deletes the -shm, -wal and
 * -journal files that sit beside the database. isSchemaValid reads the table names and then the
 * column list of each table, and returns false at the first check that
 * FileUtils.containsAllIgnoreCase rejects.
 */
package app.db;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.FileNotifyUtil;
import app.util.FileUtils;

public abstract class DatabaseCleaner {
    public static void clearAll(Context context){

        // 1: Delete Table Contents
        DbUtils.deleteRows(context, "sensor.db", "log", " id > 0");
        // Each of the three deletes uses the same " id > 0" condition, so only rows with a
        // positive id are removed.
        DbUtils.deleteRows(context, "sensor.db", "sensor", " id > 0");
        DbUtils.deleteRows(context, "sensor.db", "workout", " id > 0");

        // Remove shm, wal and journal files
        File source_db = context.getDatabasePath("sensor.db");
        String src_db = source_db.getAbsolutePath();
        // The side files are found in the same directory as the database file, so no fixed path is
        // assumed.
        String PARENT_DIR = AppUtils.getParentPath(src_db);

        String[] FILE_NAMES = {"sensor.db-shm", "sensor.db-wal", "sensor.db-journal"};
        String[] FILE_TYPES = {"SHM", "WAL", "Journal"};
        for (int i = 0; i < FILE_NAMES.length; i++) {
            String fname = FILE_NAMES[i];
            String filepath = PARENT_DIR + "/" + fname;
            // fexist is only written to the log; deletion is attempted whether or not the file
            // exists.
            int fexist = FileNotifyUtil.exists(filepath) ? 1 : 0;
            Log.d("gsensor", "Clear_all_rows: " + FILE_TYPES[i] + " = " + filepath);
            Log.d("gsensor", "Clear_all_rows: exist = " + fexist);
            File file = new File(filepath);
            // The boolean result of delete is ignored, so a side file that is missing or cannot be
            // removed does not stop the loop.
            file.delete();
        }
    }

    public static boolean isSchemaValid(Context context, String db_file_path){
        boolean ifpass=true;
        // check table exist
        ArrayList<String> columns = DbUtils.listTables(context, db_file_path);
        String[] list = {"log", "sensor", "workout"};
        // The table names are checked first because listColumns on a missing table would return an
        // empty list.
        ifpass = FileUtils.containsAllIgnoreCase(columns, list);
        if (!ifpass) {
            return false;
        }
        // check column
        columns = DbUtils.listColumns(context, db_file_path, "log");
        list = new String[]{"id", "ELAPSE", "DATETIME", "NOTE", "LOGGING", "DURATION_SEC", "POINTS"};
        ifpass = FileUtils.containsAllIgnoreCase(columns, list);
        if (!ifpass) {
            return false;
        }

        columns = DbUtils.listColumns(context, db_file_path, "sensor");
        list = new String[]{"id", "LOG_ID", "ELAPSE", "X", "Y", "Z"};
        ifpass = FileUtils.containsAllIgnoreCase(columns, list);
        if (!ifpass) {
            return false;
        }

        columns = DbUtils.listColumns(context, db_file_path, "workout");
        list = new String[]{"id", "LOG_ID","TIME_MS", "TYPE"};
        ifpass = FileUtils.containsAllIgnoreCase(columns, list);
        if (!ifpass) {
            return false;
        }
        // Every check has passed by this point, so this always returns true.
        return ifpass;
    }
}
