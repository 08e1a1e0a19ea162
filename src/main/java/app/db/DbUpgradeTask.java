/*
 * Runs the database migration off the UI thread while a progress dialog that cannot be cancelled
 * is shown. doInBackground opens sensor.db and hands that connection to DbMigrator.migrate. It
 * then reads the stored version and rebuilds the file as version 2 when it reads as version 1. On
 * completion, onPostExecute dismisses the dialog unless the activity is finishing, and sends the
 * handler a message whose arg1 is MSG_DONE.
 */
package app.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DbUpgradeTask extends AsyncTask<String, Integer, Void> {
    final String TAG = "gsensor";
    Context context;
    Activity activity;
    Handler handler;
    ProgressDialog dialog;

    SensorDbHelper dbHelper;
    SQLiteDatabase db;
    long durationMs, startTime;
    int progress = 0;
    int processed = 0;
    int pending = 0;
    /**
     * The done code travels in Message.arg1, not in what, so receivers must test arg1.
     */
    public static int MSG_DONE = 1000;

    public DbUpgradeTask(Context context, Activity activity, Handler msg_handler, ProgressDialog progDlg) {
        this.context = context;
        this.activity = activity;
        this.handler = msg_handler;
        this.dialog = progDlg;
    }

    protected void onPreExecute() {
        progress = 0;

        dialog.setMessage("");
        dialog.setCancelable(false); // block user from clicking outside when
        // progress
        dialog.show();

        // The start time is taken on the UI thread before the background work starts, and
        // onUpgradeDone subtracts it to log how long the run took.
        startTime = System.currentTimeMillis();
    }

    protected Void doInBackground(String... DB_filename) {
        dbHelper = new SensorDbHelper(context, "sensor.db", null, 1);
        db = dbHelper.getWritableDatabase();  // this function need time

        // An early null return still reaches onPostExecute, so the dialog is dismissed and
        // MSG_DONE is sent even though nothing was migrated.
        if ((dbHelper == null) || (db == null)) {
            return null;
        }

        DbMigrator.migrate(context, dbHelper, db);

        // The version is read after DbMigrator.migrate has run, so it reflects any changes that
        // step made.
        int db_ver = DbVersion.getDbVersion(context, "sensor.db");
        if (db_ver == DbVersion.VERSION_1) {
            Log.v(TAG, "upgrade v2 ...");
            // The migration deletes the file, so this task's own connection is closed first.
            db.close();
            DbVersion.migrateV1ToV2(context, "sensor.db");
        }
        Log.d(TAG, "DBHelper_upgrade: DB ver=" + db_ver);

        db.close();
        dbHelper.close();
        return null;
    }

    protected void onUpgradeStep(Integer... value) {
    }

    protected void onUpgradeDone(Void arr) {
        durationMs = System.currentTimeMillis() - startTime;
        Log.v(TAG, "=== Migration DB completed : " + durationMs + " ms");

        // The dialog is dismissed only while the activity is not finishing.
        if (!activity.isFinishing()) {
            dismissDialog();
        }

        if (handler != null) {
            // send an update to the GUI
            Message msg = new Message();
            msg.arg1 = MSG_DONE;
            handler.sendMessage(msg);
        }
    }

    protected void onProgressUpdate(Integer... value) {
        // Progress values are passed on to onUpgradeStep, whose body is empty.
        onUpgradeStep(value);
    }

    protected void onPostExecute(Void arr) {
        onUpgradeDone(arr);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
