/*
 * Runs the main accelerometer screen: a background SensorLogTask posts batches of samples through
 * LogMessageHandler, and handleSensorData turns each batch into live x/y/z/|V| readings, running
 * min/max statistics, a short list of filtered GSensorData and points on the PlotGraph. The start
 * button and the log toggle move a session between logging and paused, and each switch goes
 * through updateLoggingState. That method takes the session start time from the workout table,
 * starts or cancels the task and records a START or PAUSE workout row. Rows of the open session
 * are matched by logging=1 and log_id=-1 until saveLog passes the log row's id to SensorDao and
 * WorkoutDao updateLogId, or resetData deletes them. A one-second thread refreshes the shown
 * duration, and the capture state outlives recreation through the instance bundle.
 */
package com.norritec.gsensor_debug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialog.DialogCallback;
import app.db.DbExporter;
import app.db.DbUpgradeTask;
import app.db.DbUtils;
import app.db.LogDao;
import app.db.SensorDao;
import app.db.WorkoutDao;
import app.dialog.MessageDialog;
import app.export.SaveDialog;
import appinfo.AppInfoHelper;
import app.task.SensorLogTask;
import app.util.AlertHelper;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.WindowInsetsHelper;

import com.norritec.act_history.Activity_history;
import com.norritec.chart.PlotGraph;
import com.norritec.data.FilterSetting;
import com.norritec.data.GSensorData;
import com.norritec.data.LogData;
import com.norritec.data.SensorData;
import com.norritec.data.SettingData;
import com.norritec.data.WorkoutData;
import com.norritec.myapp.Myapp;
import com.norritec.setting.Activity_setting;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Serves as the click listener for every button wired in bindViews, so onClick dispatches by
 * comparing the tapped view against the stored references.
 */
public class MainActivity_level2 extends AppCompatActivity implements View.OnClickListener {
    private SensorManager sensorManager;
    private Myapp app;
    private TextView currentValueText;
    private TextView xText;
    private TextView yText;
    private TextView zText;
    private TextView magText;
    private TextView xMinText;
    private TextView xMaxText;
    private TextView yMinText;
    private TextView yMaxText;
    private TextView zMinText;
    private TextView zMaxText;
    private TextView vMinText;
    private TextView vMaxText;
    TextView durationText;
    ProgressDialog progressDialog;
    PlotGraph plotGraph;
    Button startBtn, debugBtn;
    ImageButton dbBtn, historyBtn, filterSettingBtn, infoBtn;
    ToggleButton logToggleBtn;
    TextView dataCountText;

    final String TAG = "gsensor";

    //Data
    float minX, maxX, minY, maxY, minZ, maxZ;
    /**
     * Largest vector magnitude seen under the same rule as the per-axis extremes.
     */
    double maxAmp;

    boolean listenerOn;

    /**
     * Both handlers are created in onCreate on the main thread, so their messages are handled on
     * the UI thread and may touch views.
     */
    MainActivity_level2.ListUpdateHandler listHandler;
    MainActivity_level2.LogMessageHandler messageHandler;

    Context context = this;

    /**
     * Counts every sample received from the logging task, unlike sensorDataList, which is trimmed;
     * it feeds the count labels and is reset by resetData.
     */
    int logCount;
    final int sizeLimit = 26;
    SensorLogTask logTask;
    // Updates the duration every second while the screen lives; onDestroy interrupts it.
    Thread durationThread;

    /**
     * Session start in epoch milliseconds, set by updateLoggingState and used by updateDuration
     * and updateStartTime; zero after resetData.
     */
    long startTime = 0;
    int startArrayIndex = 0;
    boolean logging = false;
    boolean noData = true;
    int sessionIndex = 0;

    /**
     * Filter applied to the held samples and the graph; replaced by applyFilter and passed to the
     * settings and history screens.
     */
    FilterSetting filter = new FilterSetting(true, 0, 4);

    /**
     * Raw list of GSensorData that handleSensorData trims to the latest 20 entries after each
     * batch; it is written into the instance bundle as a parcelable list.
     */
    public ArrayList sensorDataList = new ArrayList<GSensorData>();
    public ArrayList workoutDataList = new ArrayList<WorkoutData>();

    String tag = "";
    boolean unusedFlag = true;
    /**
     * Saved, restored and logged in onResume; discardSession clears it.
     */
    boolean saving = false;

    /**
     * Request code that onActivityResult matches before reading a filter from the settings screen.
     */
    final int REQUEST_SETTING = 1001;


    /**
     * Facilitates static handling of the AsyncTask callback
     */
    private static class ListUpdateHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep a finished activity alive; once the
         * activity is collected the message is dropped.
         */
        private final WeakReference parentActivity;

        public ListUpdateHandler(MainActivity_level2 parent) {
            parentActivity = new WeakReference(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose arg1 equals DbUpgradeTask.MSG_DONE reach the activity, and only
            // while it is still referenced.
            if (msg == null) return;
            int id_msg = msg.arg1;

            MainActivity_level2 parent = (MainActivity_level2) parentActivity.get();
            if (id_msg == DbUpgradeTask.MSG_DONE && parent != null) {
                parent.updateListView(msg);
            }
        }
    }

    /**
     * Facilitates static handling of the AsyncTask callback
     */
    private static class LogMessageHandler extends Handler {
        private final WeakReference parentActivity;

        public LogMessageHandler(MainActivity_level2 parent) {
            parentActivity = new WeakReference(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is forwarded while the activity exists; handleLogMessage does the
            // filtering by type.
            MainActivity_level2 parent = (MainActivity_level2) parentActivity.get();
            if (parent != null) parent.handleLogMessage(msg);
        }
    }


    /**
     * Create tables, restore state and check that an accelerometer is present.
     *
     * @param savedInstanceState restored bundle, or null for fresh launch
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "MainActivity.onCreate( )");
        super.onCreate(savedInstanceState);
        // The sensor manager is used here only to check for an accelerometer; the sampling itself
        // is done by SensorLogTask.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        setContentView(R.layout.activity_main_level2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = (Myapp) getApplication();
        // Views must be bound before resetLabels and every later step that writes to them.
        bindViews();

        // Handlers are built before any task can be started, because startExportTask passes
        // messageHandler to the task.
        listHandler = new MainActivity_level2.ListUpdateHandler(this);
        messageHandler = new MainActivity_level2.LogMessageHandler(this);

        resetLabels();
        logCount = 0;

        // Tables are created before restoreState and refreshToggle, which query and write the
        // workout table through updateLoggingState.
        SensorDao.createAllTables(context);

        //restore from bundle
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            sensorDataList.clear();
            workoutDataList.clear();
        }
        // Runs after the possible restore so the graph uses the filter carried in the bundle
        // rather than the default.
        plotGraph.setFilter(filter);
        logToggleBtn.setVisibility(View.GONE);
        updateLegend();

        // Hide debug views
        dataCountText.setVisibility(View.GONE);
        debugBtn.setVisibility(View.GONE);

        //restore state
        if (savedInstanceState != null) {
            Log.v(TAG, "Restore instance bundle() ");
            // refreshToggle calls updateLoggingState, so a restored screen restarts the task when
            // it was logging and inserts another START or PAUSE workout row.
            refreshToggle();
        }

        // Registering succeeds only if an accelerometer is present
        boolean hasSensor = sensorManager.registerListener(dummySensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        if (hasSensor) {
            sensorManager.unregisterListener(dummySensorListener);
            // The listener is removed at once, since it only tested registration.
            onStartupComplete();

            //processing thread
            durationThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The interrupt from onDestroy either ends the loop here or throws
                        // InterruptedException from sleep, which ends run.
                        while (!this.isInterrupted()) {
                            // update screen every 1 second
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDuration();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };
            durationThread.start();
            // Created only here, so dismissProgress must check it for null when no accelerometer
            // was found.
            progressDialog = new ProgressDialog(context);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.app_name);
            WindowInsetsHelper.setupEdgeToEdge(this);
        } else {
            // With no accelerometer the screen shows a message and finishes, and the duration
            // thread and toolbar are never set up.
            AlertHelper.showMessage(context, getString(R.string.app_name), getString(R.string.NO_ACCELEROMETER));
            finish();
        }

    }

    /**
     * Cancel logging task, dismiss progress dialog and stop the duration thread.
     */
    @Override
    public void onDestroy() {
        // Stops the logging task, dismisses the progress dialog and interrupts the duration
        // thread, whose tick would otherwise keep posting to a destroyed screen.
        super.onDestroy();
        Log.d(TAG, "MainActvity_level2 : onDestroy: ");
        cancelLogTask();
        dismissProgress();
        if (durationThread != null) {
            durationThread.interrupt();
        }
    }

    /**
     * Update title and log onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title tracks any change to the edition name.
        updateTitle();
        Log.v(TAG, "MainActivity : onResume() bSaving=" + (saving ? "1" : "0"));
    }

    /**
     * In here, store variables that need to be save, as we may be destroyed during rotation
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Each key written here must match the key read in restoreState; the two methods form one
        // contract.
        super.onSaveInstanceState(outstate);
        Log.v(TAG, "onSaveInstanceState ");
        outstate.putFloat("d_xMin", minX);
        outstate.putFloat("d_yMin", minY);
        outstate.putFloat("d_zMin", minZ);
        outstate.putFloat("d_xMax", maxX);
        outstate.putFloat("d_yMax", maxY);
        outstate.putFloat("d_zMax", maxZ);
        outstate.putDouble("d_AmpMax", maxAmp);
        outstate.putLong("lStartTime", startTime);
        outstate.putInt("startArrayIndex", startArrayIndex);
        outstate.putBoolean("bListenerOn", listenerOn);
        outstate.putBoolean("bLogging", logging);
        outstate.putParcelable("filter", filter);
        // Both lists are written as parcelable lists, so every element must be parcelable.
        outstate.putParcelableArrayList("GSensorDataArray", sensorDataList);
        outstate.putParcelableArrayList("WorkoutDataArray", workoutDataList);
        outstate.putBoolean("bSaving", saving);
        outstate.putInt("m_logCount", logCount);
        // The app-wide settings are also carried here and written back to the Myapp instance on
        // restore.
        outstate.putParcelable("app.setting", app.settingData);
    }

    /**
     * Intercept the back key to prevent finishing while an export is in progress.
     *
     * @param event the key event to dispatch
     * @return true for back key presses, otherwise default handling
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is intercepted; other actions and keys fall through to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back finishes the activity only when no logging task exists or it has stopped
                    // running. True is returned either way, so while a task runs the back press is
                    // swallowed rather than passed to the default handling.
                    if (logTask == null || logTask.isRunning() == false)
                        finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Separate if tests rather than else-if; each view matches at most one of them, so at most
        // one handler runs per click.
        if (v == startBtn) {
            OnBtnStart_Click(v);
        }
        if (v == debugBtn) {
            OnBtnDebug_Click(v);
        }
        if (v == dbBtn) {
            backupDatabase();
        }
        if (v == historyBtn) {
            openHistory();
        }
        if (v == filterSettingBtn) {
            OnBtnSetting_Click(v);
        }
        if (v == infoBtn) {
            OnBtnInfo_Click(v);
        }
    }

    /*--- Custom functions */

    /**
     * Clear unsaved session data and reset logging UI state.
     */
    public void discardSession() {
        // Clears memory, labels and the unsaved database rows first, then returns the buttons to
        // the not-logging state.
        resetData();
        logging = false;
        saving = false;

        setStartButton(true);
        logToggleBtn.setChecked(false);
    }

    /**
     * Restore saved state from the bundle.
     */
    public void restoreState(Bundle savedInstanceState) {
        // Defaults apply when a key is missing: zero for the numbers, false for the flags and null
        // for the filter, lists and settings.
        minX = savedInstanceState.getFloat("d_xMin");
        minY = savedInstanceState.getFloat("d_yMin");
        minZ = savedInstanceState.getFloat("d_zMin");
        maxX = savedInstanceState.getFloat("d_xMax");
        maxY = savedInstanceState.getFloat("d_yMax");
        maxZ = savedInstanceState.getFloat("d_zMax");
        maxAmp = savedInstanceState.getDouble("d_AmpMax");
        startTime = savedInstanceState.getLong("lStartTime");
        startArrayIndex = savedInstanceState.getInt("startArrayIndex");
        listenerOn = savedInstanceState.getBoolean("bListenerOn");
        logging = savedInstanceState.getBoolean("bLogging");
        // A null filter here would be passed on to plotGraph.setFilter in onCreate.
        filter = savedInstanceState.getParcelable("filter");
        sensorDataList = savedInstanceState.getParcelableArrayList("GSensorDataArray");
        workoutDataList = savedInstanceState.getParcelableArrayList("WorkoutDataArray");
        saving = savedInstanceState.getBoolean("bSaving");
        logCount = savedInstanceState.getInt("m_logCount");
        app.settingData = savedInstanceState.getParcelable("app.setting");

        Log.v(TAG, "RestoreVariableFrom_Bundle ");
    }

    /**
     * Reset all capture state to initial values.
     */
    public void resetData() {
        // Lists are cleared before updateLogCountLabel so the toggle label shows a count of 0.
        sensorDataList.clear();
        workoutDataList.clear();
        noData = true;
        updateLogCountLabel();

        xText.setText("x : ");
        yText.setText("y : ");
        zText.setText("z : ");
        magText.setText("|V| : ");

        xMinText.setText("---");
        xMaxText.setText("---");
        yMinText.setText("---");
        yMaxText.setText("---");
        zMinText.setText("---");
        zMaxText.setText("---");
        vMaxText.setText("---");

        startTime = 0;
        startArrayIndex = 0;

        // The start index is reset to 0 and handed to the graph before its samples are cleared.
        plotGraph.setStartIndex(startArrayIndex);
        plotGraph.invalidate();

        // Deletes the open session's rows: the log row flagged logging=1 and the sensor and
        // workout rows still holding log_id -1.
        DbUtils.deleteRows(context, "sensor.db", "log", "  logging=1");
        DbUtils.deleteRows(context, "sensor.db", "sensor", "  log_id=-1");
        DbUtils.deleteRows(context, "sensor.db", "workout", "  log_id=-1");

        currentValueText.setText("---");
        durationText.setText("---");
        plotGraph.clearSamples();
        plotGraph.invalidate();
        logCount = 0;
        updateCountText();

    }

    /**
     * Persist the active session to the local database.
     */
    public void saveLog() {
        // Looks up the open session's log row; with none there is nothing to save, so the session
        // is only discarded.
        ArrayList<LogData> logArray = LogDao.queryLogsFromDb(context, "sensor.db", "where logging=1", "", "", "");

        if (logArray.size() == 0) {
            discardSession();
            return;
        }
        // Only the first matching row is saved and gets logType 0.
        LogData ld = logArray.get(0);
        ld.logType = 0;

        // Both DAOs receive the log row id, which ties the pending sensor and workout rows of the
        // session to that log row.
        SensorDao.updateLogId(context, ld.rowId);
        WorkoutDao.updateLogId(context, ld.rowId);

        //update log's duration , sample size
        String whereLog = "where LOG_ID= " + ld.rowId;
        // Reads the first and last sensor rows of this log, ordered by ELAPSE, to measure how long
        // the session ran.
        SensorData s1 = SensorDao.querySensor(context, whereLog, "order by ELAPSE ASC ", "limit 1", "");
        SensorData s2 = SensorDao.querySensor(context, whereLog, "order by ELAPSE DESC ", "limit 1", "");
        // Milliseconds become seconds and are truncated by the int cast: first at 1000 ms and last
        // at 62500 ms gives 61.5, stored as 61.
        double duration_sec = (s2.timeMillis - s1.timeMillis) * 1.0 / 1000;
        ld.durationSec = (int) duration_sec;
        Log.d(TAG, "save_db: s1 = " + s1.toLogString());
        Log.d(TAG, "save_db: s2 = " + s2.toLogString());
        Log.d(TAG, "save_db: duration = " + ld.durationSec);
        // The stored step count is the number of sensor rows attached to this log.
        ld.stepCount = DbUtils.countRows(context, "sensor.db", "sensor", "LOG_ID=" + ld.rowId);

        LogDao.updateLog(context, ld);
        // discardSession runs after the log update; by then the sensor and workout rows no longer
        // match log_id -1, so its deletes leave the saved session alone.
        discardSession();
        AlertHelper.showMessage(context, getString(R.string.MESSAGE), getString(R.string.save_completed));
    }

    public void openHistory() {
        // The current filter is passed under the key "filter" so the history screen can open with
        // the same filter.
        Bundle bsend = new Bundle();
        bsend.putParcelable("filter", filter);
        Intent intent = new Intent(context, Activity_history.class);
        intent.putExtras(bsend);
        startActivity(intent);
    }

    /**
     * Backup database to file and allow user to share it via system share dialog.
     */
    public void backupDatabase() {
        long dt = System.currentTimeMillis();
        // Gives each backup a distinct name built from a 14-digit local timestamp, such as
        // gsensor_ plus that stamp plus .db.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
        String s = sd.format(dt);
        String szFilename = "gsensor_" + s + ".db";

        String path = app.getFilesPath() + "/" + szFilename;
        // The export runs on the calling thread before the file is offered through the system
        // share dialog.
        DbExporter.exportDatabase(context, path);

        Log.d(TAG, "onDialogOK: done backup db");
        FileUtils.shareFile(context, path);
    }

    /**
     * Callback from async task; only logs.
     *
     * @param msg message received
     */
    public void updateListView(Message msg) {
        Log.d(TAG, "onAsync_update_listview: ");
    }

    /**
     * Placeholder listener, registered once to check that an accelerometer is present.
     */
    SensorEventListener dummySensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Called once the accelerometer has been found.
     */
    public void onStartupComplete() {
    }

    /**
     * Set the activity title with the edition name.
     */
    public void updateTitle() {
        setTitle(getString(R.string.app_name) + " " + app.getEditionName());
    }

    /**
     * Dismiss the progress dialog if it is showing.
     */
    public void dismissProgress() {
        // Guards both cases: the dialog was never created, or it exists but is hidden.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reset displayed min/max labels and show rating dialog if needed.
     */
    public void resetLabels() {
        // initialize Maximum text
        updateLogCountLabel();
        // Every min/max label reads "---" until handleSensorData calls updateStats.
        xMinText.setText("---");
        xMaxText.setText("---");
        yMinText.setText("---");
        yMaxText.setText("---");
        zMinText.setText("---");
        zMaxText.setText("---");
        vMaxText.setText("---");

        updateLogCountLabel();

        // Show rating dialog when due
        if (AppUtils.shouldShowRateDialog(context)) {
            showRateDialog();
        }
    }

    /**
     * Handle sensor samples posted by the logging task.
     *
     * @param msg message received
     */
    public void handleLogMessage(Message msg) {
        // Only messages of type 1003 carry a sample batch; any other type is ignored.
        if (msg == null) return;
        int type = msg.arg1;
        if (type != 1003) return;
        Bundle extras = (Bundle) msg.obj;
        // The bundle keys SENSOR_DATA_ARRAY, SIZE and MAX_RANGE must match what the logging task
        // puts into the message.
        ArrayList sensorDataArray = extras.getParcelableArrayList("SENSOR_DATA_ARRAY");
        int n = extras.getInt("SIZE");
        // getFloat yields a primitive float, so maxRange is boxed here and never null.
        Float maxRange = extras.getFloat("MAX_RANGE");
        Log.d(TAG, "onLogMessage: size=" + sensorDataArray.size());
        handleSensorData(sensorDataArray, n, maxRange);
    }

    /**
     * Update readings, statistics and graph from received samples.
     *
     * @param sensorDataArray samples received
     * @param n               count of samples
     * @param maxRange        range of the sensor
     */
    public void handleSensorData(ArrayList sensorDataArray, int n, Float maxRange) {
        // Looked up by the same id as logToggleBtn, so its checked state mirrors the one set by
        // toggleLogging and the dialogs.
        ToggleButton btnLog = findViewById(R.id.LOG_TOGGLE_BTN);
        for (int i = 0; i < sensorDataArray.size(); i++) {
            SensorData sensorData = (SensorData) sensorDataArray.get(i);
            // The accelerometer readings are narrowed to float for display, statistics and
            // GSensorData.
            float[] sensor_data = new float[]{(float) sensorData.accelX, (float) sensorData.accelY, (float) sensorData.accelZ};
            double amp = sensorData.getMagnitude();
            long lt = (long) sensorData.timeMillis;

            // The live readings update only while logging, so a paused session keeps its last
            // values.
            if (logging == true) {
                xText.setText("x : " + String.format("%.4f", sensor_data[0]));
                yText.setText("y : " + String.format("%.4f", sensor_data[1]));
                zText.setText("z : " + String.format("%.4f", sensor_data[2]));
                magText.setText("|V| : " + String.format("%.4f", amp));
            }

            // Track min/max and plot only while the log toggle is checked
            if (btnLog.isChecked()) {
                // An empty list means the first sample after a reset or a fresh start, so all
                // extremes are seeded from it rather than compared against stale values.
                if (sensorDataList.size() == 0) {
                    minX = maxX = sensor_data[0];
                    minY = maxY = sensor_data[1];
                    minZ = maxZ = sensor_data[2];
                    maxAmp = amp;
                } else {
                    if (sensor_data[0] < minX) {
                        minX = sensor_data[0];
                    }
                    if (sensor_data[0] > maxX) {
                        maxX = sensor_data[0];
                    }
                    if (sensor_data[1] < minY) {
                        minY = sensor_data[1];
                    }
                    if (sensor_data[1] > maxY) {
                        maxY = sensor_data[1];
                    }
                    if (sensor_data[2] < minZ) {
                        minZ = sensor_data[2];
                    }
                    if (sensor_data[2] > maxZ) {
                        maxZ = sensor_data[2];
                    }
                    if (amp > maxAmp) {
                        maxAmp = amp;
                    }
                }
                GSensorData g = new GSensorData(lt, sensor_data[0], sensor_data[1], sensor_data[2]);
                sensorDataList.add(g);
                // filterLatest runs after each add so the new sample is filtered against the
                // entries before it.
                GSensorData.filterLatest(filter, sensorDataList);
                noData = false;
                plotGraph.addSample(g);
            }
        }

        // Trims the held list to its latest 20 entries after the whole batch is added, dropping
        // the oldest first.
        while (sensorDataList.size() > 20) {
            sensorDataList.remove(0);
        }
        updateLogCountLabel();
        updateStats();
        // Counts every received sample, including those not added while the toggle was unchecked.
        logCount += sensorDataArray.size();

        float range = maxRange;
        // The graph axis is symmetric around zero from the sensor's range: a range of 19.6 gives
        // -19.6 to 19.6.
        plotGraph.setRange(-range, range);

        Runnable postHandler = new Runnable() {
            @Override
            public void run() {
                plotGraph.postInvalidate();
            }
        };
        // postInvalidate only queues a redraw on the UI thread.
        Thread t1 = new Thread(postHandler);
        t1.start();
    }

    /**
     * Show min/max statistics.
     */
    public void updateStats() {
        // Each label uses four decimals; the values are those kept by handleSensorData.
        xMinText.setText(String.format("%.4f", minX));
        xMaxText.setText(String.format("%.4f", maxX));
        yMinText.setText(String.format("%.4f", minY));
        yMaxText.setText(String.format("%.4f", maxY));
        zMinText.setText(String.format("%.4f", minZ));
        zMaxText.setText(String.format("%.4f", maxZ));
        vMaxText.setText(String.format("%.4f", maxAmp));
    }

    /**
     * Start or stop the logging task and record a workout event.
     */
    public void updateLoggingState() {
        Log.v(TAG, "Logging() ");
        // Counts the open session's workout rows to tell a first start from a resume.
        long count = DbUtils.countRows(context, "sensor.db", "workout", " log_id=-1 "); // get count
        if (count == 0) {
            // 1st start time,use current time as 1st start time
            startTime = System.currentTimeMillis();
            updateStartTime(startTime);
        } else {
            // use database 1st start time
            String whereClause = "where log_id=-1";
            String orderByClause = "order by TIME_MS ASC";
            String LimitClause = "limit 1";

            // The earliest open workout row gives the start: started at T0 and paused at T1, a
            // resume finds T0, so the duration counts from the first start.
            WorkoutData workout1 = WorkoutDao.queryWorkout(context, whereClause, orderByClause, LimitClause, "");
            startTime = workout1.timeMillis;
            updateStartTime(startTime);
        }

        // The logging flag must already hold the new state, as set by toggleLogging, the resume
        // branch and refreshToggle before calling here.
        if (logging == true) {
            Log.v(TAG, "logging() - start service");
            startExportTask();
        } else {
            Log.v(TAG, "logging() - stop service");
            cancelLogTask();

        }

        long curTime = System.currentTimeMillis();
        WorkoutData w = new WorkoutData();
        // The event is recorded after the start time is computed, so the current event never
        // becomes its own start time except on the very first start.
        if (logging) {
            w.setTimeAndType(curTime, WorkoutData.WorkoutType.TYPE_START);
        } else {
            w.setTimeAndType(curTime, WorkoutData.WorkoutType.TYPE_PAUSE);
        }
        WorkoutDao.insertWorkout(context, w);
        updateLogCountLabel();
    }

    /**
     * Update logging count label.
     */
    public void updateLogCountLabel() {
        // The label shows the held sample count, which is at most 20 after trimming, not the total
        // received.
        ToggleButton btnLog = findViewById(R.id.LOG_TOGGLE_BTN);
        String str = getString(R.string.LOGGING) + " " + Integer.toString(sensorDataList.size());
        btnLog.setText(str);
    }


    /**
     * Switch the start button between start and stop.
     *
     * @param bEnable true to show start, false to show stop
     */
    public void setStartButton(boolean bEnable) {
        // True shows START on a blue button for the idle state; false shows STOP on an amber
        // button while logging.
        if (bEnable) {
            startBtn.setText(getString(R.string.START));
            startBtn.setBackgroundColor(Color.rgb(24, 80, 255));
        } else {
            startBtn.setText(getString(R.string.STOP));
            startBtn.setBackgroundColor(Color.rgb(255, 187, 51));
        }
    }

    /**
     * Start the background logging task.
     */
    public void startExportTask() {
        // A new task is built on each start, since an AsyncTask can run only once; the activity's
        // message handler receives its sample batches.
        logTask = new SensorLogTask(context, this, messageHandler);
        logTask.execute("");
    }

    /**
     * Cancel logging task.
     */
    public void cancelLogTask() {
        // cancel(true) also interrupts the running task; with no task started the call is skipped.
        if (logTask != null)
            logTask.cancel(true);
    }

    /**
     * Update displayed duration of logging.
     */
    public void updateDuration() {
        // Called each second by the duration thread; while paused the last shown duration stays.
        if (logging == true) {
            long curTime = System.currentTimeMillis();
            // Measured from the session start, so paused spans between a start and a resume are
            // included.
            long timediff = curTime - startTime;
            durationText.setText(AppUtils.formatDuration(timediff));
            updateCountText();
        }
    }

    /**
     * Update displayed log count.
     */
    public void updateCountText() {
        // The hidden debug label shows the raw count and tv_count shows the value formatted by
        // AppUtils.
        dataCountText.setText(Integer.toString(logCount));
        TextView countText = findViewById(R.id.tv_count);
        countText.setText(AppUtils.formatCount(logCount));
    }

    /**
     * Show the session start time and elapsed duration.
     *
     * @param st start time in ms
     */
    public void updateStartTime(long st) {
        // Uses the default locale's date-time format for the start time.
        String szS = DateFormat.getDateTimeInstance().format(st);
        currentValueText.setText(szS);
        long curTime = System.currentTimeMillis();
        long timeDiff = curTime - st;
        durationText.setText(AppUtils.formatDuration(timeDiff));
    }

    /**
     * Bind layout views to field references.
     */
    public void bindViews() {
        logToggleBtn = findViewById(R.id.LOG_TOGGLE_BTN);
        currentValueText = findViewById(R.id.tv_currnet_value);
        xText = findViewById(R.id.textViewx);
        yText = findViewById(R.id.textViewy);
        zText = findViewById(R.id.textViewz);
        magText = findViewById(R.id.textViewMag);
        xMinText = findViewById(R.id.textViewx_min);
        xMaxText = findViewById(R.id.textViewx_max);
        yMinText = findViewById(R.id.textViewy_min);
        yMaxText = findViewById(R.id.textViewy_max);
        zMinText = findViewById(R.id.textViewz_min);
        zMaxText = findViewById(R.id.textViewz_max);
        vMinText = findViewById(R.id.textViewV_min);
        vMaxText = findViewById(R.id.textViewV_max);
        plotGraph = findViewById(R.id.plotGraph1);
        startBtn = findViewById(R.id.btnStart);
        dataCountText = findViewById(R.id.tv_dataCount);
        debugBtn = findViewById(R.id.btn_debug);
        debugBtn.setOnClickListener(MainActivity_level2.this);
        durationText = findViewById(R.id.tv_duration);
        dbBtn = findViewById(R.id.ibtn_db);
        dbBtn.setOnClickListener(MainActivity_level2.this);
        // The database backup button is hidden, so backupDatabase is not reachable from the screen
        // as laid out.
        dbBtn.setVisibility(View.GONE);
        historyBtn = findViewById(R.id.ibtn_history);
        historyBtn.setOnClickListener(this);

        filterSettingBtn = findViewById(R.id.ibtn_filtersetting);
        filterSettingBtn.setOnClickListener(this);
        infoBtn = findViewById(R.id.ibtn_info);
        infoBtn.setOnClickListener(this);

        // startBtn is looked up a second time here with an explicit cast before its listener is
        // set.
        startBtn = (Button) findViewById(R.id.btnStart);
        startBtn.setOnClickListener(MainActivity_level2.this);
    }

    /**
     * Add fixed test samples to the data list.
     *
     * @param view tapped view
     */
    public void OnBtnDebug_Click(View view) {
        float x, y, z;
        // Six fixed pairs; z is copied from y, so each sample has equal y and z.
        float[] xarray = new float[]{10.0f, 15.0f, 33.0f, 12.0f, 40.0f, 20.0f};
        float[] yarray = new float[]{12.0f, 16.0f, 34.0f, 14.0f, 50.0f, 10.0f};

        for (int i = 0; i < xarray.length; i++) {
            x = xarray[i];
            y = yarray[i];
            z = y;

            GSensorData g = new GSensorData();
            // Each test sample is stamped with the current time; the samples are neither plotted
            // nor counted by the labels.
            g.setValues(System.currentTimeMillis(), x, y, z);
            sensorDataList.add(g);

            GSensorData.filterLatest(filter, sensorDataList);
        }
    }

    /**
     * Open filter/settings activity when setting button is tapped.
     *
     * @param view tapped view
     */
    public void OnBtnSetting_Click(View view) {
        Bundle bsend = new Bundle();
        // Passed under the key "Filter", the same key onActivityResult reads back from the
        // settings result.
        bsend.putParcelable("Filter", filter);
        Intent intent = new Intent(context, Activity_setting.class);
        intent.putExtras(bsend);
        startActivityForResult(intent, REQUEST_SETTING);
    }

    /**
     * Show about dialog when tapped.
     *
     * @param view view
     */
    public void OnBtnInfo_Click(View view) {
        AppInfoHelper.showAbout(context);
    }

    /**
     * Toggle logging state when the start button is tapped.
     *
     * @param view view
     */
    public void OnBtnStart_Click(View view) {
        toggleLogging();
    }

    /**
     * Toggle logging state from the logging button.
     */
    public void toggleLogging() {
        // Starting sets the flag, the buttons and the toggle before updateLoggingState, which
        // reads the flag to choose start or cancel.
        if (logging == false) {
            logging = true;
            setStartButton(false);
            logToggleBtn.setChecked(true);
            updateLoggingState();
        } else {
            logging = false;
            setStartButton(true);
            logToggleBtn.setChecked(false);
            updateLoggingState();
            // Pausing records the PAUSE row first, then asks the user what to do with the session.
            showPauseDialog();
        }
    }

    /**
     * Ask whether to save, discard or resume the paused session.
     */
    public void showPauseDialog() {
        SaveDialog saveDialog = new SaveDialog();
        saveDialog.init(context, MainActivity_level2.this, getString(R.string.SESSION_PAUSE), R.drawable.ic_launcher);
        saveDialog.show();
        saveDialog.setListener(new DialogCallback() {
            @Override
            public void onResult(String szData, int id) {

                // Save writes the session to the log and then resets the screen.
                if (id == SaveDialog.resultSave) {
                    saveLog();
                }
                if (id == SaveDialog.resultDiscard) {
                    // Discard asks for confirmation first; declining there reopens this dialog, so
                    // the user keeps cycling until saving, discarding or resuming.
                    showDiscardDialog();
                }
                if (id == SaveDialog.resultResume) {
                    //go on next chunk of logging
                    logging = true;
                    setStartButton(false);
                    logToggleBtn.setChecked(true);
                    updateLoggingState();
                }
            }
        });
    }

    /**
     * Show discard confirmation before deleting the active session.
     */
    public void showDiscardDialog() {
        MessageDialog dialog = new MessageDialog();
        dialog.setupWithIcon(context, MainActivity_level2.this, getString(R.string.MESSAGE), getString(R.string.ASK_DISCARD), getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
        dialog.showDialog();
        dialog.setListener(new DialogCallback() {
            @Override
            public void onResult(String tag, int id) {

                if (id == MessageDialog.resultPositive) {
                    // Yes deletes the unsaved rows and clears the screen.
                    discardSession();
                }
                if (id == MessageDialog.resultNegative) {
                    showPauseDialog();
                }
            }
        });

    }

    /**
     * Resume UI state from a restored bundle.
     */
    public void refreshToggle() {
        // Brings buttons and toggle in line with the restored logging flag, then lets
        // updateLoggingState restart or cancel the task.
        if (logging) {
            setStartButton(false);
            logToggleBtn.setChecked(true);
            updateLoggingState();
        } else {
            setStartButton(true);
            logToggleBtn.setChecked(false);
            updateLoggingState();
        }
    }

    /**
     * Apply new filter settings and refresh the graph.
     */
    public void applyFilter(FilterSetting f) {
        // Equality is checked before the field is replaced; the legend is refreshed in both cases,
        // but the samples and graph are refiltered only on a change.
        boolean unchanged = filter.equals(f);
        filter = f;
        updateLegend();
        if (unchanged == true)
            return;

        // filterLatest builds on the earlier averages, so the held samples are refiltered with
        // the new setting.
        GSensorData.filterAll(filter, sensorDataList);
        plotGraph.setFilter(filter);
        plotGraph.invalidate();
    }

    /**
     * Update legend visibility and text based on settings and filter type.
     */
    public void updateLegend() {
        // Each of the eight legend views is shown or hidden by its own flag in the app-wide
        // settings.
        SettingData sd = app.settingData;
        TextView tvLegendx1 = findViewById(R.id.tv_legendx);
        TextView tvLegendy1 = findViewById(R.id.tv_legendy);
        TextView tvLegendz1 = findViewById(R.id.tv_legendz);
        TextView tvLegendV1 = findViewById(R.id.tv_legendv);
        TextView tvLegendx2 = findViewById(R.id.tv_legendmax);
        TextView tvLegendy2 = findViewById(R.id.tv_legendmay);
        TextView tvLegendz2 = findViewById(R.id.tv_legendmaz);
        TextView tvLegendV2 = findViewById(R.id.tv_legendmav);
        tvLegendx1.setVisibility(sd.xEnabled ? View.VISIBLE : View.GONE);
        tvLegendy1.setVisibility(sd.yEnabled ? View.VISIBLE : View.GONE);
        tvLegendz1.setVisibility(sd.zEnabled ? View.VISIBLE : View.GONE);
        tvLegendV1.setVisibility(sd.vEnabled ? View.VISIBLE : View.GONE);
        tvLegendx2.setVisibility(sd.avgXEnabled ? View.VISIBLE : View.GONE);
        tvLegendy2.setVisibility(sd.avgYEnabled ? View.VISIBLE : View.GONE);
        tvLegendz2.setVisibility(sd.avgZEnabled ? View.VISIBLE : View.GONE);
        tvLegendV2.setVisibility(sd.avgVEnabled ? View.VISIBLE : View.GONE);

        // Filter type 0 labels the averaged series MA; any other type labels them EMA.
        tvLegendx2.setText(filter.type == 0 ? "MAx- " : "EMAx- ");
        tvLegendy2.setText(filter.type == 0 ? "MAy- " : "EMAy- ");
        tvLegendz2.setText(filter.type == 0 ? "MAz- " : "EMAz- ");
        tvLegendV2.setText(filter.type == 0 ? "MAv-" : "EMAv-");
    }


    /**
     *
     * @param requestCode request code
     * @param resultCode result
     * @param returnedIntent returnedIntent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        Log.v(TAG, "onActivityResult( )");
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only a successful result from the settings request with extras is applied; cancelled or
        // empty results leave the filter unchanged.
        if ((requestCode == REQUEST_SETTING) && (resultCode == RESULT_OK) && (returnedIntent != null)) {
            Bundle bundle = returnedIntent.getExtras();

            if (bundle != null) {
                // Read with the key "Filter", matching the key used when opening the settings
                // screen.
                applyFilter((FilterSetting) (bundle.getParcelable("Filter")));
            }
        }
    }

    /**
     * Use a dialog to ask user if it wants to rate the app.
     */
    public void showRateDialog() {
        MessageDialog dialog = new MessageDialog();
        dialog.setupWithIcon(context, this, getString(R.string.app_name), getString(R.string.RATE_DESC), getString(R.string.OK), getString(R.string.Later), R.drawable.ic_launcher);
        dialog.showDialog();

        dialog.setListener(new DialogCallback() {
            @Override
            public void onResult(String tag, int id) {
                // Agreeing opens the rating action and stores that the app was rated.
                if (id == MessageDialog.resultPositive) {
                    AppInfoHelper.rateUs(context);
                    PrefsUtils.setRateApp(context, true);
                }

                if (id == MessageDialog.resultNegative) {
                    // Later is handed to AppUtils.onRateDialogCancelled.
                    AppUtils.onRateDialogCancelled(context);
                }

            }
        });


    }
}
