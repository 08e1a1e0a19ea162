/*
 * Exports one log from the database to a local file on a background thread while a progress dialog
 * is shown. writeLog loads the log's workout entries and label, opens a CsvFileWriter and reads
 * sensor rows ordered by ELAPSE in pages of 100, writing each page and publishing progress after
 * it. The loop stops when the rows run out, when a write returns an error, or, when the app
 * reports itself free, once 10000 rows are written. onPostExecute then closes the dialog and
 * passes the last write result to the ResultCallback.
 */
package app.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norritec.data.FilterSetting;
import com.norritec.data.LogData;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import java.util.ArrayList;

import app.db.DbUtils;
import app.db.LogDao;
import app.db.SensorDao;
import app.db.WorkoutDao;

public class SaveTask extends AsyncTask {
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    String path;
    ArrayList entries, tempEntries;
    FilterSetting filter;
    /**
     * Holds the last writeSensorData result: 0 means success and negative values mean an error; if
     * the log has no sensor rows, no page is written and it stays -1.
     */
    int result = -1;
    private ResultCallback listener;
    /**
     * progressStep is the percent that one page of 100 rows adds; progress is the running total
     * shown in the dialog.
     */
    double progressStep = 0,progress = 0;
    long totalCount = 0;
    long logId;
    public SaveTask(Context context, Activity activity, ProgressDialog progressDialog, String filename, ArrayList entries, ArrayList tempEntries, FilterSetting filter, long logId) {
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.path = filename;
        this.filter = filter;
        this.entries = entries;
        this.tempEntries = tempEntries;
        this.logId = logId;
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Runs on the worker thread; the database queries, the file writing and close all happen here
     * before onPostExecute.
     */
    protected Void writeLog(String... args) {
        int offset = 0;
        String para_offset = "";
        para_offset = String.format(" offset %d ", offset);
        // load workout entries of this log
        String where_workoutid = "where LOG_ID=" + logId;
        // Replaces tempEntries with the workouts of this log; they become the workout lines of the
        // file's preamble.
        tempEntries = WorkoutDao.queryWorkouts(context, where_workoutid, "", "", "");

        long length = DbUtils.countRows(context,"sensor.db", "sensor"," LOG_ID=" + logId);
        totalCount = length;
        // With zero rows no step is set and progress stays 0; for example, 2500 rows give
        // (100/2500)*100 = 4.0 percent per page, which reaches 100 after 25 pages.
        if(length!=0){
            // percent per batch of 100 rows
            progressStep = (100.0/((double)(length)))*100;
        }
        String labelGetWhere = "where id=" + logId;

        ArrayList lb = LogDao.queryLogsFromDb(context, "sensor.db", labelGetWhere, "", "", "");
        // A missing log row yields null, so the file is written without a label line.
        LogData labelData = (lb.size() != 0) ? ((LogData) lb.get(0)) : null;
        CsvFileWriter csvWriter = new CsvFileWriter(context, path, labelData, tempEntries, filter);

        Log.v("gsensor", "Saving task : filter_type="+filter.type+", filter size="+filter.period);



        // A fixed order keeps the limit/offset pages stable, so rows are neither skipped nor
        // repeated between pages.
        String sortby = "order by ELAPSE ASC";
        String where = "where LOG_ID=" + logId;
        String limit = "";
        // True when the app reports itself free; in that case the export is capped at 10000 rows
        // below.
        boolean bPrem=((Myapp) activity.getApplication()).isFree();
        do {
            limit = String.format(" limit %d ", 100);
            para_offset = String.format(" offset %d ", offset);
            entries = SensorDao.querySensors(context, where, sortby, limit, para_offset);

            if (entries.size()== 0)
                break;
            // offset 0 marks the first page, so the writer takes its time origin from the first
            // row read.
            result = csvWriter.writeSensorData(entries, offset == 0);


            // A failed write ends the export and keeps the negative code for the callback.
            if (result != 0)
                break;

            Log.v("gsensor","Task : read db limit 100, offset="+offset);


            // Advances by the number of rows actually read, so a short final page is followed by
            // an empty one that ends the loop.
            offset += entries.size();
            // The cap is checked after a page is written, so exactly 10000 rows are exported: 100
            // pages of 100.
            if( offset>=10000 &&  bPrem)
                break;


            // Each published value triggers one updateProgress call on the UI thread, adding one
            // progressStep.
            publishProgress(new Integer[]{0});



        } while (true);


        //close CSV file
        csvWriter.close();

        return null;
    }


    /**
     * Runs on the UI thread; the dialog is touched only while the activity is alive, but the
     * listener is notified either way.
     */
    protected void finishSave(Void voidResult) {
        //check dialog
        if (!activity.isFinishing()) {
            progressDialog.setMessage("100.0 %");
            dismissDialog();
        }
        listener.onResult("", result);
    }


    protected void updateProgress(Integer... values) {
        // Adds one page's share per publish, so the total tracks pages written, not the exact
        // number of rows.
        progress+=progressStep;
        progressDialog.setMessage(String.format("", progress));


    }


    @Override
    protected Object doInBackground(Object[] objects) {
        // Copies the execute arguments into a String array for writeLog.
        String []param = java.util.Arrays.copyOf(objects, objects.length, String[].class);
        return writeLog(param);
    }

    public void setResultListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object o) {
        finishSave((Void)o);

    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts; it is non-cancelable, so it stays until
        // finishSave dismisses it.
        progressDialog.setTitle(context.getString(R.string.SAVING) + " ...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress( (Integer[])values);

    }


    /**
     * Receives an empty data string and the task's result code.
     */
    public interface ResultCallback {
        void onResult(String data, int code);
    }
}
