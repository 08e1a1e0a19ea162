/*
 * Exports the sensor samples of one log to a document through CsvSafWriter, doing the export off
 * the UI thread while a progress dialog shows percent done. doInBackground reads the log's sensor
 * rows in pages of 100, ordered by ELAPSE, and hands each page to the writer. Each page's row
 * count is published so onProgressUpdate can advance the percentage. The fields status, progress
 * and progressStep carry state between the background loop and the UI callbacks. setListener must
 * be called before the task completes, because onPostExecute reports status to the listener
 * unconditionally.
 */
package app.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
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

public class LogExportTask extends AsyncTask<String, Integer, Void> {
    Activity activity;
    ProgressDialog dialog;
    Context context;

    long logId;
    String fileName;
    FilterSetting filter;
    Uri treeUri;
    Uri outputUri;
    boolean csvFormat;
    ArrayList samples;
    ArrayList entries;

    int status =-1;  // status code of task

    public interface ExportListener {
        void onFinished(String fileName, int status);
    }

    private ExportListener listener;
    double progressStep = 0.0;
    double progress = 0.0;
    long totalRows=0;
    public LogExportTask(Context ctx, Activity act, ProgressDialog dlg, String filename, ArrayList s_samples, ArrayList s_entries, FilterSetting s_filter, Uri s_treeUri, boolean s_csvFormat, long s_logId) {
        this.context = ctx;
        this.activity = act;
        this.dialog = dlg;
        this.fileName = filename;
        this.filter = s_filter;
        this.samples = s_samples;
        this.entries = s_entries;
        this.treeUri = s_treeUri;
        this.csvFormat = s_csvFormat;
        this.logId = s_logId;


    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    protected Void exportLogs(String... filenames) {
        long offset = 0;
        String offset_str = String.format(" offset %d ", offset);

        // Workouts for this log replace any entries given to the constructor; these are what the
        // writer receives.
        entries = WorkoutDao.queryWorkouts(this.context, "where LOG_ID=" + logId, "", "", "");
        totalRows = DbUtils.countRows(this.context, "sensor.db", "sensor", "LOG_ID=" + logId);
        if (totalRows != 0) {
            // Percent per 100 rows; each page adds its share, so with 2000 rows a full page adds
            // 5.0.
            progressStep = 100.0 / totalRows * 100.0;
        }

        // Only the first matching log record is used; when none exists log_data stays null and the
        // writer gets null.
        ArrayList logs_temp = LogDao.queryLogsFromDb(context, "sensor.db", "where id=" + logId, "", "", "");
        LogData log_data = null;
        if (logs_temp.size() != 0) {
            log_data = (LogData) logs_temp.get(0);                          // log_id 指定的資料
        }

        CsvSafWriter writer = new CsvSafWriter(this.context, this.treeUri, this.fileName, this.csvFormat, log_data, this.entries, this.filter);
        this.outputUri = writer.documentUri;

        boolean is_limited_ver = ((Myapp) activity.getApplication()).isFree();

        while (true) {
            offset_str = String.format(" offset %d ", offset);
            // Reads the next 100 rows in ELAPSE order starting at offset, so the whole log is
            // never held in memory at once.
            samples = SensorDao.querySensors(context, "where LOG_ID=" + logId, "order by ELAPSE ASC", " limit 100 ", offset_str);            //每次一百筆，部會全部讀進來
            if (samples.size() == 0) break;

            // The flag is true only for the first page; a nonzero result ends the loop and is what
            // the listener later receives. If the log has no rows, status keeps its initial -1.
            status = writer.writeSensorData(samples, offset == 0);    // write to csv file
            if (status != 0) break;


            Log.v("gsensor", "Task : read db limit 100, offset=" + offset);
            offset += samples.size();                      //目前資料總數

            // In the free version the export stops once 10000 rows are written, which is after 100
            // full pages.
            if ((offset >= 10000) && (is_limited_ver == true))
                break;                                //未購買，只能存10000筆

            publishProgress(samples.size());

        }


        // Reached after each of the three breaks, so the writer is closed on every normal exit
        // from the loop.
        writer.close();
        return null;

    }

    public Uri getOutputUri() {
        return outputUri;
    }

    protected void finishTask(Void result) {
        //將save變更為完成
        if (activity.isFinishing() == false) {
            dialog.setMessage("100.0 %");
            dismissDialog();
        }
        // Called even when the activity is finishing; the file name is passed as an empty string.
        listener.onFinished("", status);
    }

    protected Void doInBackground(String... urls) {
        return exportLogs(urls);
    }

    protected void updateProgress(Integer... progress) {
        // With 250 rows progressStep is 40.0, so pages of 100, 100 and 50 rows add 40.0, 40.0 and
        // 20.0, reaching 100.0.
        this.progress += this.progressStep * progress[0] / 100.0;
        dialog.setMessage(String.format("%.1f %%", this.progress));
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    protected void onPostExecute(Void result) {
        finishTask(result);
    }

    protected void onPreExecute() {
        dialog.setTitle(context.getString(R.string.SAVING) + " " + "..." );
        dialog.setMessage("");
        // Not cancelable, so the dialog stays up until finishTask dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }
}
