/*
 * Deletes the logs the user selected, together with their sensor and workout rows, from the local
 * SQLite database on a background thread, showing a non-cancelable progress dialog while it runs.
 * onPreExecute shows the dialog. doInBackground forwards to runInBackground, which opens the
 * database, loads the finished-log cursor and maps each value in ids to a row id through
 * LogCursorReader.readLog, passing it as the cursor index just as the history adapter does with
 * list positions. The rows are then deleted table by table. onPostExecute dismisses the dialog and
 * sends the requested count to the Handler.
 */
package app.logs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norritec.data.LogData;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import app.db.LogCursorReader;
import app.db.SensorDbHelper;

public class LogDeleteTask extends AsyncTask {

    /**
     * Starts at 10 and is replaced by the cursor's row count before deleting; updateProgress
     * divides by it and skips the update when it is 0.
     */
    int total = 10;
    Context context;
    Myapp app;
    Activity activity;
    ProgressDialog progressDialog;
    Handler handler;
    /**
     * Number of ids processed, sent back as arg1 of the result message.
     */
    int resultCount;
    int[] ids;
    long startTime = 0;
    SensorDbHelper helper;
    SQLiteDatabase database;
    Cursor cursor;

    int deletedRows = 0, failedRows = 0;

    public LogDeleteTask(Context context, Myapp app, Activity activity, ProgressDialog pg, Handler handler, int[] ids) {
        this.context = context;
        this.app = app;
        this.activity = activity;
        this.progressDialog = pg;
        this.handler = handler;
        this.ids = ids;
    }

    public void loadLogCursor() {
        try {
            if (cursor != null) cursor.close();
            // Only logs whose LOGGING column is 0 are read, ordered by ELAPSE descending, so the
            // values in ids must refer to this same order.
            cursor = database.rawQuery("select * from log where LOGGING=0  order by ELAPSE desc ", null);
            // An empty result closes the cursor and leaves it null, so runInBackground deletes
            // nothing.
            if (!cursor.moveToFirst()) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // Any query failure is logged and the cursor left null, so runInBackground deletes
            // nothing.
            Log.i("gsensor", e.getMessage());
            cursor = null;
        }
    }

//fast delete with statement that can be repeated!
    public void deleteRows(long[] rowid, String tableName, String keyName)
    {
        // keyName is the whole WHERE clause with a single ? placeholder; the statement is compiled
        // once and rebound for each id, e.g. rowid {5, 9} runs the delete with 5 and then with 9.
        String qry = "delete from " + tableName + " " + keyName;
        SQLiteStatement stmt = database.compileStatement(qry);

        database.beginTransaction();
        try {
            for (int i = 0; i < rowid.length; i++) {
                stmt.clearBindings();
                stmt.bindLong(1, rowid[i]);
                stmt.execute();
            }
            stmt.close();
            // Reached only if every execute succeeded; otherwise endTransaction rolls back all
            // deletions for this table.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteSelected() {
        LogData ld;

        long[] rowid = new long[ids.length];

        for (int i = 0; i < ids.length; i++) {
            ld = LogCursorReader.readLog(context, cursor, ids[i]);
            rowid[i] = ld.rowId;
        }
        //delete log table first
        deleteRows(rowid, "log", "where id=?");

        deleteRows(rowid, "sensor", "where LOG_ID=?");
        deleteRows(rowid, "workout", "where LOG_ID=?");
        // Counts the ids requested, not the rows the statements actually removed.
        resultCount = rowid.length;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    protected Void runInBackground(String... params) {
        startTime = System.currentTimeMillis();

        helper = new SensorDbHelper(context, "sensor.db", null, 1);
        database = helper.getWritableDatabase();
        if (database != null && helper != null) {
            loadLogCursor();
            if (cursor != null) {
                // total becomes the number of finished logs, not the number selected.
                total = cursor.getCount();
                deleteSelected();
                cursor.close();
            }
            // The database is closed before its helper, and both only after the cursor is closed.
            database.close();
            helper.close();
        }

        return null;
    }

    protected void onFinished(Void result) {

        // The dialog is touched only while the activity is alive, but the handler message is sent
        // in either case.
        if (!activity.isFinishing()) {
            dismissProgress();
        }
        if (handler != null) {
            Message msg = new Message();
            // The receiver identifies this result by what 1000 and reads the count from arg1.
            msg.what = 1000;
            msg.arg1 = resultCount;
            handler.sendMessage(msg);
        }
    }

    protected void updateProgress(Integer... values) {
        if (total == 0) return;
        // Converts a step count to a percentage, e.g. values[0] 3 with total 12 gives "25.0 %".
        double progress = (double) (values[0]) * 100 / total;
        progressDialog.setMessage(String.format("%.1f %%", progress));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw AsyncTask hands over Object[]; copying into String[] throws ArrayStoreException
        // if any element is not a String.
        return runInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        onFinished((Void) result);
    }

    @Override
    protected void onPreExecute() {
        // setCancelable(false) stops the user dismissing the dialog while rows are being deleted.
        progressDialog.setTitle(context.getString(R.string.deleting));
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }
}
