/*
 * Draws a recorded accelerometer log as three lines (X, Y, Z) over a sliding window of 200
 * samples, and lets the user play, pause, stop, step and seek. Each window is read from the sensor
 * table by log row id with offset and limit queries. It is kept as three Entry lists whose x
 * values are absolute sample indexes starting at chartIndex. A background ChartTask posts samples
 * and state changes through ChartHandler, which passes them to handleUiMessage on the main thread.
 * A user action that moves the window is first stored in pause_src and the task is paused; the
 * action runs only when a CMD_UI_PENDING message comes back, through dispatchPendingAction.
 */
package com.norritec.act_sensor_chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.norritec.chart_common.Aaxis_Prop;
import com.norritec.chart_common.LinePropery;
import com.norritec.data.LogData;
import com.norritec.data.SensorData;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import app.chart.SiFormatter;
import app.db.SensorDao;
import app.sensor.SensorRange;
import app.sensor.SensorRangeQuery;
import app.util.ThemeUtils;
import app.util.WindowInsetsHelper;

import app.dialog.DialogCallback;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The activity is its own click and seek bar listener, so onClick tells buttons apart by comparing
 * the view with each button field.
 */
public class Activity_sensor_chart2 extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    Context context = this;
    Myapp app;
    LineChart lineChart;
    TextView chartTitle, readingXView, readingYView, xUnitView, yUnitView;
    LinearLayout chartLayout, chartAllLayout, readingLayout;
    ImageButton next10Button, prev10Button, playButton, pauseButton, stopButton; //widgets

    ArrayList dataArray = new ArrayList();
    /**
     * dataList1, dataList2 and dataList3 hold the X, Y and Z series of the current window. The
     * last two start as null, and drawChart treats two null lists as a single-series chart, so a
     * loader must replace them before the first draw.
     */
    ArrayList dataList1 = new ArrayList();
    ArrayList dataList2 = null;
    ArrayList dataList3 = null;

    /**
     * Absolute index of the first sample in the window. A full window covers x values chartIndex
     * to chartIndex + 199, and the seek bar progress is kept equal to it.
     */
    int chartIndex = 0;
    int chartSize = 0;              //load from LogData.stepCount
    /**
     * Must agree with the literal "Limit 200" in loadChartAt and loadChartFromStart, which do not
     * read this field.
     */
    final int windowSize = 200;
    int playStatus;

    LogData logData;
    SensorRange chartMinMax;
    SpeedData speed;
    ChartUpdatePara chartUpdatePara;
    ChartTask chartTask = null;
    ChartHandler uiHandler;

    /**
     * Static nested class, so it holds no implicit reference to the activity. The only reference
     * it keeps is the weak one below.
     */
    private static class ChartHandler extends Handler
    {
        private final WeakReference activityRef;

        public ChartHandler(Activity_sensor_chart2 activity)
        {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg == null) {
                return;
            }
            // The weak reference keeps queued messages from holding the activity alive after it is
            // destroyed, so it may be null by the time a message arrives.
            Activity_sensor_chart2 activity = (Activity_sensor_chart2) activityRef.get();
            if (activity != null) activity.handleUiMessage(msg);

        }
    }
    TextView infoText;
    SeekBar seekBar;
    TextView seekBarText;
    boolean pauseTimer;

    // ---- ChartTask → UI (Handler) ----
    public static final int CMD_UI_STOPPED      = 1000;
    public static final int CMD_UI_REFILL       = 1001;
    public static final int CMD_UI_RESTART      = 1002;
    public static final int CMD_UI_PENDING      = 1003;

    /** 狀態機：目前等待中的「對資料視窗的操作」類型 */
    final int ACTION_NONE          = 0;
    final int ACTION_SEEK          = 1;
    final int ACTION_FORWARD       = 2;
    final int ACTION_BACK          = 3;
    final int ACTION_DIALOG_SPEED   = 4;
    /**
     * Only one slot exists, so a second request made before the pending message arrives overwrites
     * the first, and only the last one runs.
     */
    int pause_src = ACTION_NONE; //pause source

    int seekProg = 0; //save seekbar progress before pause chart. Use this after chart pause.
    Button speedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_chart2);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = (Myapp) this.getApplication();

        // Views must be bound before loadChartFromStart, because showChart writes to them.
        // chartMinMax must also be loaded before that first draw, because drawChart reads it.
        bindViews();

        setTitle(getString(R.string.chart));

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.chart);

        // EdgeToEdge
        WindowInsetsHelper.setupEdgeToEdge(this);


        //read intent data
        Intent myintent = getIntent();
        Bundle bd = myintent.getExtras();
        if (bd != null)
        {
            // The rest of onCreate dereferences logData, so the launching intent is expected to
            // carry it under the key "LogData".
            logData = (LogData) bd.getParcelable("LogData");
        }

        pauseTimer = true;
        // The Y range is loaded once for the whole log, so the left axis keeps the same scale
        // while the window slides.
        chartMinMax = SensorRangeQuery.load(context, logData.rowId);

        chartSize = (int) logData.stepCount;
        // The first window is drawn synchronously here, before the background task is created.
        loadChartFromStart(true); //pauseTimer = true

        // A log shorter than the window has no other start position, so the seek bar is hidden.
        if ((int) logData.stepCount - windowSize < 0)
        {
            seekBar.setVisibility(View.GONE);
        }
        // The last possible start index is stepCount - 200. For example, stepCount 1000 gives a
        // max of 800, which is a window covering samples 800 to 999.
        seekBar.setMax((int) logData.stepCount - windowSize);
        seekBar.setProgress(0);

        // The chart opens in the paused state, with the play button visible.
        playStatus = 1;
        updatePlayButtons();

        //chart speed control
        speed = new SpeedData();

        // Shares the window size and total sample count with the task through this object.
        chartUpdatePara = new ChartUpdatePara(windowSize, chartSize);
        uiHandler = new ChartHandler(this);
        if (chartTask == null)
        {
            // The task gets the current start index (0 here) and the current speed.
            chartTask = new ChartTask(context, this, uiHandler, logData.rowId, chartUpdatePara, seekBar.getProgress(), speed);
            chartTask.execute("");
        }
    }

    /**
     * Looks up every widget and wires the listeners. infoText and seekBarText are hidden here,
     * even though later code keeps updating their text.
     */
    public void bindViews() {
        chartLayout = findViewById(R.id.ll_chart);
        chartAllLayout = findViewById(R.id.ll_chart_all);
        lineChart = findViewById(R.id.linechart);
        chartTitle = findViewById(R.id.tv_chart_title);
        readingXView = findViewById(R.id.tv_reading_x);
        readingYView = findViewById(R.id.tv_reading_y);
        xUnitView = findViewById(R.id.tv_x_unit);
        yUnitView = findViewById(R.id.tv_y_unit);
        readingLayout = findViewById(R.id.ll_reading);

        next10Button = findViewById(R.id.btn_next10);
        next10Button.setOnClickListener(this);
        prev10Button = findViewById(R.id.btn_prev10);
        prev10Button.setOnClickListener(this);
        infoText = findViewById(R.id.tv_info);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBarText = findViewById(R.id.tv_seekbar);

        playButton = findViewById(R.id.ibtn_play);
        pauseButton = findViewById(R.id.ibtn_pause);
        stopButton = findViewById(R.id.ibtn_stop);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        infoText.setVisibility(View.GONE);
        seekBarText.setVisibility(View.GONE);

        speedButton = findViewById(R.id.btn_speed);
        speedButton.setOnClickListener(this);
    }

    /**
     * 依 playStatus 更新播放／暫停按鈕可見狀態。
     * playStatus==0：播放中→隱藏播放鈕、顯示暫停鈕；playStatus==1：暫停→顯示播放鈕、隱藏暫停鈕。
     */
    public void updatePlayButtons()
    {
        if (playStatus == 0) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
        if (playStatus == 1) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * 套用新的播放速度：更新速度按鈕文字，並在 ChartTask 已存在時交給它。
     */
    public void changeSpeed(SpeedData speedData)
    {
        Log.d("gsensor", "change_speed: " + speedData.factor);
        speedButton.setText("x" + speedData.factor);
        // The speed field is kept so that a task created later in playChart starts with the chosen
        // speed.
        speed = speedData;
        if (chartTask != null)
        {
            chartTask.applySpeed(speedData);
        }
    }

    /**
     * 在主執行緒依 msg.arg1 分派 ChartTask 經 uiHandler 傳來的訊息。
     */
    public void handleUiMessage(Message msg)
    {
        int cmd = msg.arg1;
        if ( cmd == CMD_UI_STOPPED)
        {
            // Only the buttons change here; playStatus keeps its value, so the next
            // updatePlayButtons call can switch them again.
            if (msg.arg2 == 0)
            {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
            return;
        }

        if (cmd == CMD_UI_REFILL)
        {
            // 新一批資料；msg.arg2 為新的起始 index
            ArrayList<SensorData> newData = (ArrayList<SensorData>) msg.obj;
            // 每加入一筆就移除最前端一筆
            for (int i = 0; i < newData.size(); i++)
            {
                dataList1.remove(0);
                dataList2.remove(0);
                dataList3.remove(0);
                SensorData data = newData.get(i);
                dataList1.add(new Entry(chartIndex + windowSize + i, (float) data.accelX));
                dataList2.add(new Entry(chartIndex + windowSize + i, (float) data.accelY));
                dataList3.add(new Entry(chartIndex + windowSize + i, (float) data.accelZ));
            }
            // The task supplies the new start index, rather than it being recomputed from
            // newData.size().
            chartIndex = msg.arg2;

            // 更新 SeekBar 位置時暫時移除 listener，避免觸發回呼
            {
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress(chartIndex);
                seekBar.setOnSeekBarChangeListener(this);
            }
            showChart();
            return;
        }

        if (cmd == CMD_UI_RESTART)
        {
            // The task reported that playback should start over, so the first window is reloaded
            // in the paused state.
            restartChart();
            return;
        }

        if (cmd == CMD_UI_PENDING)
        {
            dispatchPendingAction();
            return;
        }
    }

    /** 從指定 chartIdx 載入 200 筆起點並繪圖。 */
    public void loadChartAt(int chartIdx)
    {
        Log.d("gsensor", "load_chart_at_pos: " + chartIdx);
        pauseTimer = true;
        playStatus = 1;
        updatePlayButtons();

        // The offset equals chartIdx, so row i gets x = chartIdx + i. Seeking to 500, for example,
        // yields x values 500 to 699.
        ArrayList arr = SensorDao.querySensorData(context, "where LOG_ID=" + logData.rowId, "order by ELAPSE ASC", "Limit 200", "offset " + chartIdx);
        dataList1 = new ArrayList();
        dataList2 = new ArrayList();
        dataList3 = new ArrayList();
        chartIndex = chartIdx;
        for (int i = 0; i < arr.size(); i++)
        {
            SensorData item = (SensorData) arr.get(i);
            dataList1.add(new Entry(chartIndex + i, (float) item.accelX));
            dataList2.add(new Entry(chartIndex + i, (float) item.accelY));
            dataList3.add(new Entry(chartIndex + i, (float) item.accelZ));
        }
        showChart();
    }

    /** 載入最前 200 筆作為起點並繪圖。 */
    public void loadChartFromStart(boolean pause)
    {
        ArrayList arr = SensorDao.querySensorData(context, "where LOG_ID=" + logData.rowId, "order by ELAPSE ASC", "Limit 200", "offset 0");
        Log.d("gsensor", "onBtnLoadChart_click: size=" + arr.size());
        dataList1 = new ArrayList();
        dataList2 = new ArrayList();
        dataList3 = new ArrayList();

        // Handles logs shorter than the window: with 120 rows, the entries run from x = 0 to 119.
        int maxx = Math.min(windowSize, arr.size());
        for (int i = 0; i < maxx; i++)
        {
            SensorData item = (SensorData) arr.get(i);
            dataList1.add(new Entry(i, (float) item.accelX));
            dataList2.add(new Entry(i, (float) item.accelY));
            dataList3.add(new Entry(i, (float) item.accelZ));
        }
        chartIndex = 0;
        pauseTimer = pause;
        showChart();
    }

    public void next10()
    {
        // Only switches the buttons to paused and files the request. The window moves in
        // forward10, once dispatchPendingAction runs.
        pauseTimer = true;
        playStatus = 1;
        updatePlayButtons();
        // 暫停 ChartTask，待 CMD_UI_PENDING 回報後才呼叫 forward10
        requestAction(ACTION_FORWARD);
    }

    /** 於視窗尾端補入最多 50 筆，並自最前端移除同樣筆數。 */
    public void forward10()
    {
        int skip = 50;
        // The offset chartIndex + windowSize is the first sample after the current window.
        ArrayList arr = SensorDao.querySensorData(context, "where LOG_ID=" + logData.rowId, "order by ELAPSE ASC", "Limit " + skip, "offset " + (chartIndex + windowSize));

        for (int i = 0; i < arr.size(); i++)
        {
            // chartIndex is increased before the add, so the new entry's x (chartIndex + 199)
            // equals the row's offset. Example: from chartIndex 100, the first row read at offset
            // 300 gets x = 300; after 50 rows, chartIndex is 150 and the window covers 150 to 349.
            chartIndex += 1;
            dataList1.remove(0);
            dataList1.add(new Entry(chartIndex + windowSize - 1, (float) ((SensorData) arr.get(i)).accelX));

            dataList2.remove(0);
            dataList2.add(new Entry(chartIndex + windowSize - 1, (float) ((SensorData) arr.get(i)).accelY));

            dataList3.remove(0);
            dataList3.add(new Entry(chartIndex + windowSize - 1, (float) ((SensorData) arr.get(i)).accelZ));
        }
        infoText.setText("Index = " + chartIndex);
        showChart();
        // The listener stays attached here, but onProgressChanged only updates text, so no reload
        // is triggered.
        seekBar.setProgress(chartIndex);
    }


    public void prev10()
    {
        // Mirrors next10; the backward move itself happens in back10, from dispatchPendingAction.
        pauseTimer = true;
        playStatus = 1;
        updatePlayButtons();

        requestAction(ACTION_BACK);
    }

    /** 於視窗前端補入最多 50 筆，並自最後端移除同樣筆數。 */
    public void back10()
    {
        int skip = 50;
        // Clamps at the log start. With chartIndex 30, from_idx becomes 0 and size 30, so only 30
        // rows are read.
        int from_idx = chartIndex - skip;
        if (from_idx < 0)
        {
            from_idx = 0;
        }
        int size = chartIndex - from_idx;
        ArrayList arr = SensorDao.querySensorData(context, "where LOG_ID=" + logData.rowId, "order by ELAPSE ASC", "Limit " + size, "offset " + from_idx);

        // Walks the rows from last to first and inserts each at the front, so x values stay
        // ascending. In the example, the first pass sets chartIndex to 29 and adds x = 29; the
        // loop ends with chartIndex 0.
        for (int i = arr.size() - 1; i >= 0; i--)
        {
            chartIndex -= 1;
            dataList1.remove(dataList1.size() - 1);
            dataList1.add(0, new Entry(chartIndex, (float) ((SensorData) arr.get(i)).accelX));

            dataList2.remove(dataList2.size() - 1);
            dataList2.add(0, new Entry(chartIndex, (float) ((SensorData) arr.get(i)).accelY));

            dataList3.remove(dataList3.size() - 1);
            dataList3.add(0, new Entry(chartIndex, (float) ((SensorData) arr.get(i)).accelZ));
        }

        infoText.setText("Index = " + chartIndex);
        seekBar.setProgress(chartIndex);
        showChart();
    }

    /**
     * Sets the UI to paused right away, then asks the task to pause. dispatchPendingAction runs
     * only when the handler later receives CMD_UI_PENDING.
     */
    public void pauseChart()
    {
        pauseTimer = true;
        playStatus = 1;
        updatePlayButtons();

        if (chartTask != null)
        {
            chartTask.pause();
        } else
        {
            Log.d("gsensor", "onBtnPause_click: = null");
        }
    }

    public void playChart()
    {
        playStatus = 0;
        updatePlayButtons();
        if (chartTask == null)
        {
            chartTask = new ChartTask(context, this, uiHandler, logData.rowId, chartUpdatePara, seekBar.getProgress(), speed);
            chartTask.execute("");
        }

        // The task gets the current seek bar position on every play, so playback resumes from the
        // window the user last seeked or stepped to.
        chartTask.updateProgress(seekBar.getProgress());
    }

    public void requestSpeedDialog()
    {
        requestAction(ACTION_DIALOG_SPEED);
    }

    @Override
    public void onClick(View v)
    {
        // These are separate ifs rather than else-ifs; a view matches at most one button field, so
        // at most one action runs per click.
        if (v == next10Button)
        {
            next10();
        }

        if (v == prev10Button)
        {
            prev10();
        }

        if (v == playButton)
        {
            playChart();
        }
        if (v == pauseButton)
        {
            pauseChart();
        }
        if (v == stopButton)
        {
            stopChart();
        }
        if (v == speedButton)
        {
            requestSpeedDialog();
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("gsensor", "onDestroy: ");
        //activity destroyed --> cancel background task
        if (chartTask != null)
        {
            // The background task is cancelled with interruption allowed. Messages already queued
            // are dropped by ChartHandler, because the weak reference is then cleared or the
            // activity is gone.
            chartTask.cancel(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int val = seekBar.getProgress();
        seekBarText.setText("Seekbar: " + val);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Saved because the seek is applied later, in dispatchPendingAction, after the task has
        // been paused.
        seekProg = seekBar.getProgress();
        Log.d("gsensor", "onStopTrackingTouch: " + seekProg);
        int val = seekBar.getProgress();
        seekBarText.setText("Seekbar: " + val);
        requestAction(ACTION_SEEK);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.v("gsensor", "onSaveInstanceState ");
        savedInstanceState.putParcelable("logData", logData);
        savedInstanceState.putSerializable("chartMinMax", chartMinMax);
        savedInstanceState.putSerializable("dataArray", dataArray);
        savedInstanceState.putSerializable("data1", dataList1);
        savedInstanceState.putSerializable("data2", dataList2);
        savedInstanceState.putSerializable("data3", dataList3);
        savedInstanceState.putInt("chartIdx", chartIndex);
        savedInstanceState.putInt("chartsize", chartSize);
        savedInstanceState.putInt("bPauseTimer", pauseTimer ? 1 : 0);
        savedInstanceState.putInt("playStatus", playStatus);
        savedInstanceState.putParcelable("speed", speed);
        savedInstanceState.putParcelable("chartUpdatePara", chartUpdatePara);
        savedInstanceState.putInt("pause_src", pause_src);
    }

    public void showSpeedDialog()
    {
        SpeedDialog dlg = new SpeedDialog();
        // Passes the current speed to the dialog as its starting value.
        dlg.setup(context, Activity_sensor_chart2.this, getString(R.string.speed), speed, getString(R.string.OK), getString(R.string.CANCEL));
        dlg.show();
        dlg.setCallback(new DialogCallback()
        {
            @Override
            public void onResult(String tag, int nResult)
            {
                // Any other result, such as cancel, leaves the current speed unchanged.
                if (nResult == SpeedDialog.RESULT_SPEED)
                {
                    SpeedData speedData = dlg.getSpeed();
                    changeSpeed(speedData);
                }
            }
        });

    }

    /** 停止 ChartTask。 */
    public void stopChart()
    {
        // Button state is not touched here; it changes when the handler receives CMD_UI_STOPPED or
        // CMD_UI_RESTART.
        if (chartTask != null)
        {
            chartTask.stop();
        }
    }

    public void restartChart()
    {
        pauseTimer = true;
        playStatus = 1;
        updatePlayButtons();
        // Resetting the progress with the listener attached only updates the seek bar text.
        seekBar.setProgress(0);
        chartIndex = 0;
        loadChartFromStart(true);
    }

    /**
     * 狀態機的 UI 階段：ChartTask 回報 CMD_UI_PENDING 後，執行 pause_src 記錄的動作。
     */
    public void dispatchPendingAction()
    {
        if (pause_src == ACTION_NONE)
        {
            return;
        }
        if (pause_src == ACTION_SEEK)
        {
            // Uses the value stored when the drag ended, not the bar's current progress.
            int pos = seekProg;
            // 關閉 listener 防止設定位置時觸發回呼
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setProgress(pos);
            seekBar.setOnSeekBarChangeListener(this);
            seekBarText.setText("Seekbar: " + pos);
            loadChartAt(pos);
        } else if (pause_src == ACTION_FORWARD)
        {
            forward10();
        } else if (pause_src == ACTION_BACK)
        {
            back10();
        } else if (pause_src == ACTION_DIALOG_SPEED)
        {
            showSpeedDialog();
        }
        // Each request runs once: a later plain pause holds the window.
        pause_src = ACTION_NONE;
    }

    // ===== 統一 ChartTask 暫停的單一進入點 =====
    /*
    儲存「等待中的操作」後呼叫 pauseChart() 暫停 ChartTask；
    ChartTask 透過 Handler 回報 CMD_UI_PENDING 後，UI 執行 dispatchPendingAction()。
    */
    public void requestAction(int action)
    {
        // All window-changing actions go through this one path, so the task is always asked to
        // pause before the lists are edited.
        pause_src = action;
        pauseChart();
    }

    /**
     * Rebuilds the line properties and redraws the whole window on every call, including each
     * refill during playback. The elapsed time is logged so the cost of a redraw can be checked.
     */
    public void showChart() //chartUpdate
    {
        long startMs = System.currentTimeMillis();
        LinePropery lp = new LinePropery();
        lp.title = "";
        lp.showLegend = false;

        lp.drawCircles = false;
        // Hue 217, saturation 0.72, value 0.7, alpha 200. drawChart applies lineColor only in its
        // single-series branch.
        lp.lineColor = Color.HSVToColor(200, new float[]{217, 0.72f, 0.7f});

        lp.showXAxisUnit = true;
        lp.xUnit = getString(R.string.sample);
        lp.yUnit = getString(R.string.acceleration) + " (m/s\u00b2)";

        lp.showReadings = false;

        // configure chart's reading text view
        lp.xAxisProp = new Aaxis_Prop("", "", 1);
        lp.yAxisProp = new Aaxis_Prop("", "", 1);

        lp.mode = 0;
        drawChart(context, this, dataList1, dataList2, dataList3, lp, chartMinMax);
        Log.d("gsensor", "show_chart: elaspe ms = " + (System.currentTimeMillis() - startMs));
    }

    /**
     * 繪製折線圖；data2 與 data3 皆為 null 時只畫單一資料組。
     */
    public void drawChart(Context context, Activity activity, ArrayList data1, ArrayList data2, ArrayList data3, LinePropery lineProperty, SensorRange minMax)
    {
        boolean b_singleData = false;
        ArrayList progressValues = new ArrayList();
        LineDataSet set1, set2, set3;
        // Two null lists select single-series styling. showChart passes three lists that the
        // loaders have filled, so the three-color branch is used.
        b_singleData = (data2 == null && data3 == null) ? true : false;
        int chartBackgroundColor = ThemeUtils.invertColor(activity, activity.getResources().getColor(R.color.chart_bg));

        chartTitle.setText(lineProperty.title);
        xUnitView.setText(lineProperty.xUnit);
        yUnitView.setText(lineProperty.yUnit);
        chartTitle.setVisibility(lineProperty.title.length() != 0 ? View.VISIBLE : View.GONE);
        xUnitView.setVisibility(lineProperty.xUnit.length() != 0 ? View.VISIBLE : View.GONE);
        yUnitView.setVisibility(lineProperty.yUnit.length() != 0 ? View.VISIBLE : View.GONE);
        chartLayout.setBackgroundColor(chartBackgroundColor);
        chartAllLayout.setBackgroundColor(chartBackgroundColor);
        readingLayout.setBackgroundColor(chartBackgroundColor);// set all ui component
        chartTitle.setBackgroundColor(chartBackgroundColor);// title background
        xUnitView.setBackgroundColor(chartBackgroundColor);
        yUnitView.setBackgroundColor(chartBackgroundColor);
        readingXView.setBackgroundColor(chartBackgroundColor);//reading x
        readingYView.setBackgroundColor(chartBackgroundColor);//reading y


        // All three sets share one label; the legend is disabled, so the label is not shown.
        set1 = new LineDataSet(data1, lineProperty.label);
        set1.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        progressValues.add(set1);
        if (b_singleData == false)
        {
            set2 = new LineDataSet(data2, lineProperty.label);
            set2.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            progressValues.add(set2);
            set3 = new LineDataSet(data3, lineProperty.label);
            set3.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            progressValues.add(set3);
        } else
        {
            set2 = null;
            set3 = null;
        }


        if (lineProperty.showReadings == false)
        {
            set1.setDrawHorizontalHighlightIndicator(false);
        }

        //bind data to chart
        LineData chartData = new LineData(progressValues);
        lineChart.setData(chartData);
        lineChart.setBackgroundColor(chartBackgroundColor);
        lineChart.setDrawGridBackground(false);
        lineChart.invalidate();//refresh display
        lineChart.setDrawBorders(true);
        lineChart.setBorderWidth(1f);
        lineChart.setBorderColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        //set y min max
        if (minMax.isHasData())
        {
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setAxisMinimum(minMax.getMin());
            leftAxis.setAxisMaximum(minMax.getMax());
        }

        lineChart.getDescription().setEnabled(false);                //remove description

        //legend
        if (lineProperty.showLegend == false)
        {
            lineChart.getLegend().setEnabled(false);
        }

        if (b_singleData == true)
        {
            set1.setLineWidth(2f);
            set1.setColor(lineProperty.lineColor);
            set1.setCircleRadius(15f);
            set1.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            set1.setDrawValues(false);
            set1.setCircleHoleColor(lineProperty.lineColor);
            set1.setCircleHoleRadius(5f);
            set1.setFillColor(lineProperty.lineColor);
        } else
        {
            // Colors map by position: blue for X, light green for Y, red for Z.
            int[] arr_color = new int[]{activity.getResources().getColor(R.color.blue), activity.getResources().getColor(R.color.light_green), activity.getResources().getColor(R.color.red)};
            LineDataSet[] arr_set = new LineDataSet[]{set1, set2, set3};

            for (int i = 0; i < 3; i++)
            {
                LineDataSet  set = arr_set[i];
                set.setLineWidth(2f);
                set.setColor(arr_color[i]);
                set.setCircleRadius(15f);
                set.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
                set.setDrawValues(false);
                set.setCircleHoleColor(arr_color[i]);
                set.setCircleHoleRadius(5f);
                set.setFillColor(arr_color[i]);
                if (lineProperty.drawCircles == false)
                {
                    set.setDrawCircles(false);
                }
            }
        }


        // Repeats the circle setting for set1, so the single-series branch gets it too.
        if (lineProperty.drawCircles == false)
        {
            set1.setDrawCircles(false);
        }

        lineChart.getAxisRight().setEnabled(false);//disable right axis

        //configure x axis
        XAxis xaxis = lineChart.getXAxis();
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis.setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        lineChart.getAxisLeft().setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        xaxis.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                return formatAxisValue(value);
            }

        });


        // The x axis spans exactly the window, from its first entry's x to its last. An empty list
        // leaves the axis limits as they were.
        if (data1.size() != 0)
        {
            xaxis.setAxisMinimum(((Entry) (data1.get(0))).getX());
            xaxis.setAxisMaximum(((Entry) (data1.get(data1.size() - 1))).getX());
        }
        // Asks for 5 labels without forcing them, so the library may place fewer or round the
        // positions.
        xaxis.setLabelCount(5, false); //x label number = 5

        if (lineProperty.showReadings == true)
        {
            set1.setHighlightColor(Color.RED);
            set1.setHighlightLineWidth(1f);
        } else
        {
            set1.setDrawHorizontalHighlightIndicator(false);
        }

        /** 配置圖表的讀數 TextView。 */
        if (lineProperty.showReadings == true)
        {
            readingXView.setText(lineProperty.xAxisProp.name + " : --- " + lineProperty.xAxisProp.unit);
            readingYView.setText(lineProperty.yAxisProp.name + " : --- " + lineProperty.yAxisProp.unit);
            readingXView.setVisibility(View.VISIBLE);
            readingYView.setVisibility(View.VISIBLE);
            readingLayout.setVisibility(View.VISIBLE);

            // The selection listener is attached only when readings are shown. It writes the
            // touched entry's x and y into the reading views.
            lineChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener()
            {
                @Override
                public void onNothingSelected()
                {
                    readingXView.setText(lineProperty.xAxisProp.name + " : --- " + lineProperty.xAxisProp.unit);
                    readingYView.setText(lineProperty.yAxisProp.name + " : --- " + lineProperty.yAxisProp.unit);
                }

                @Override
                public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h)
                {
                    Log.d("gsensor", "onValueSelected: " + e.getX() + "," + e.getY() );
                    readingXView.setText(lineProperty.xAxisProp.name + " : " + SiFormatter.format(e.getX(), lineProperty.xAxisProp.decimals) + lineProperty.xAxisProp.unit);
                    readingYView.setText(lineProperty.yAxisProp.name + " : " + SiFormatter.formatFixed(e.getY(), lineProperty.yAxisProp.decimals) + lineProperty.yAxisProp.unit);
                }
            });
        } else
        {
            readingLayout.setVisibility(View.GONE);
            readingXView.setVisibility(View.GONE);
            readingYView.setVisibility(View.GONE);
        }
    }

    /**
     * 座標軸數值格式化（k / M / G）。
     */
    public String formatAxisValue(float value)
    {
        if (value >= (1E9))
        {
            return String.format(Locale.getDefault(), "%.3f", value / 1E9) + "G";
        }
        if (value >= (1E6))
        {
            return String.format(Locale.getDefault(), "%.3f", value / 1E6) + "M";
        }
        if (value >= (1E3))
        {
            return String.format(Locale.getDefault(), "%.3f", value / 1E3) + "k";
        }
        return String.format(Locale.getDefault(), "%.0f", value);
    }

}
