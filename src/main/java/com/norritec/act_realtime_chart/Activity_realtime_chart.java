/*
 * Plays a table of samples as a scrolling line chart that shows 200 points at a time.
 * loadChartFromStart and loadWindowAt copy a window of SampleTable values into visibleEntries, and
 * drawChart rebuilds the LineChart's data and styling from those entries on every update. A Timer
 * thread ticks every 20 ms after a one-second delay and, unless paused, posts message 0 to
 * ChartHandler, which calls advanceOneStep on the main thread to slide the window one sample to
 * the right. The buttons pause playback and shift the window ten samples, reset reloads from index
 * 0 and resumes, and the seek bar reloads the window at its position. currentIndex,
 * visibleEntries, values and paused are the state these paths share.
 */
package com.norritec.act_realtime_chart;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.norritec.chart_common.Aaxis_Prop;
import com.norritec.chart_common.LinePropery;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import app.chart.SiFormatter;
import app.sensor.SampleTable;
import app.sensor.SensorRange;
import app.util.ThemeUtils;
import app.util.WindowInsetsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class Activity_realtime_chart extends AppCompatActivity implements View.OnClickListener , SeekBar.OnSeekBarChangeListener {
    Myapp app;
    LineChart chart;
    LinearLayout chartLayout, chartAllLayout, readingLayout;
    Button resetButton, next10Button, prev10Button;

    TextView chartTitle, readingX, readingY, xUnit, yUnit, infoText, seekbarText;
    SeekBar seekBar;
    Button seekNextButton, seekPrevButton;

    Timer timer;
    /**
     * Set by the main thread and read by the timer thread on each tick; while true, no tick
     * messages are posted and the window stays still.
     */
    boolean paused;
    ChartHandler handler;
    /**
     * Built from the whole values list in refreshChart only; advanceOneStep and the scroll methods
     * reuse it, so drawChart's y-axis limits change only when the table is reloaded.
     */
    SensorRange sourceSet;

    final String logTag = "gsensor";
    Context context = this;

    ArrayList pendingEntriesA = new ArrayList<>();
    ArrayList pendingEntriesB = new ArrayList<>();

    LinePropery lineProperty = new LinePropery();
    /**
     * Raw list holding Double samples, cast back on each read.
     */
    ArrayList values = new ArrayList<>();
    ArrayList visibleEntries = new ArrayList<>();
    /**
     * Both start null and this class never assigns them, so drawChart takes its single-series
     * path.
     */
    ArrayList<Entry> secondaryEntries = null;
    ArrayList<Entry> tertiaryEntries = null;

    /**
     * Index in values of the next sample to append, one past the last visible entry's x; at most
     * values.size().
     */
    int currentIndex = 0;
    final int windowSize = 200;

    public Activity_realtime_chart() {
    }

    /**
     * Static and holding the activity weakly, so a queued tick neither keeps a destroyed activity
     * alive nor touches its views. It is constructed in onCreate, so its messages are handled on
     * the main thread.
     */
    private static class ChartHandler extends Handler {
        private final WeakReference activityRef;

        public ChartHandler(Activity_realtime_chart act) {
            activityRef = new WeakReference(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0, the timer tick, is handled; any other message is ignored, and so is
            // a tick that arrives once the activity is gone.
            Activity_realtime_chart activity = (Activity_realtime_chart) activityRef.get();
            if (msg != null && msg.what == 0 && activity != null) {
                activity.advanceOneStep(msg);
            }
        }
    }

    /**
     * Must run before any draw, because drawChart and the click and seek handlers dereference
     * these view fields; onCreate calls it before loadChartFromStart.
     */
    public void bindViews() {
        chartLayout = findViewById(R.id.ll_chart);
        chartAllLayout = findViewById(R.id.ll_chart_all);
        chart = findViewById(R.id.linechart);
        chartTitle = findViewById(R.id.tv_chart_title);
        readingX = findViewById(R.id.tv_reading_x);
        readingY = findViewById(R.id.tv_reading_y);
        xUnit = findViewById(R.id.tv_x_unit);
        yUnit = findViewById(R.id.tv_y_unit);
        readingLayout = findViewById(R.id.ll_reading);
        resetButton = findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        next10Button = findViewById(R.id.btn_next10);
        next10Button.setOnClickListener(this);
        prev10Button = findViewById(R.id.btn_prev10);
        prev10Button.setOnClickListener(this);

        infoText = (TextView) findViewById(R.id.tv_info);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        seekbarText = (TextView) findViewById(R.id.tv_seekbar);
        seekNextButton = (Button) findViewById(R.id.btn_seek_next);
        seekNextButton.setOnClickListener(this);
        seekPrevButton = (Button) findViewById(R.id.btn_seek_prev);
        seekPrevButton.setOnClickListener(this);
    }

    /**
     * Pauses playback and rebuilds the sample table, then shows up to windowSize samples from
     * startIndex. Example: startIndex 50 with 1000 samples fills x 50 to 249 and leaves
     * currentIndex at 250. If startIndex is at or past the end, no entries are added and
     * currentIndex becomes 1.
     */
    public void loadWindowAt(int startIndex) {
        paused = true;
        values = SampleTable.buildSamples();
        visibleEntries = new ArrayList<>();
        int lastIndex = 0;
        for (int i = startIndex; i < startIndex + windowSize && i < values.size(); i++) {
            double value = (Double) values.get(i);
            visibleEntries.add(new Entry(i, (float) value));
            lastIndex = i;
        }
        currentIndex = lastIndex + 1;
        // refreshChart also recomputes sourceSet from the rebuilt values.
        refreshChart();
    }

    /**
     * Shows the first min(windowSize, size) samples, so a table shorter than 200 is shown whole;
     * currentIndex then equals that count, the next sample to play.
     */
    public void loadChartFromStart(boolean flagPause) {
        values = SampleTable.buildSamples();
        Log.d(logTag, "onBtnLoadChart_click: size=" + values.size());
        visibleEntries = new ArrayList<>();
        int count = Math.min(windowSize, values.size());
        for (int i = 0; i < count; i++) {
            double value = (Double) values.get(i);
            visibleEntries.add(new Entry(i, (float) value));
        }
        currentIndex = count;
        // Passing false lets the next timer tick start advancing.
        paused = flagPause;
        refreshChart();
    }

    /**
     * Runs on the main thread for each timer tick. With the window at x 0 to 199 and currentIndex
     * 200, it drops x 0, appends x 200 and leaves currentIndex at 201. Once currentIndex reaches
     * the end of the table it returns without redrawing, so playback stops on the last window.
     */
    public void advanceOneStep(Message msg) {
        if (currentIndex >= values.size()) {
            return;
        }
        visibleEntries.remove(0);
        double value = (Double) values.get(currentIndex);
        visibleEntries.add(new Entry(currentIndex, (float) value));
        currentIndex++;
        infoText.setText("Indext= " + currentIndex);

        // Same fixed chart settings as refreshChart: a line colour with alpha 200 of 255 from
        // fixed HSV values, no legend, circles or readouts, and empty title and units.
        LinePropery property = new LinePropery();
        property.title = "test";
        property.showLegend = false;
        property.drawCircles = false;
        int color = Color.HSVToColor(200, new float[]{217.0F, 0.72F, 0.70F});
        property.lineColor = color;
        property.showData = false;
        property.xUnit = "";
        property.yUnit = "";
        property.showReadings = false;
        property.xAxisProp = new Aaxis_Prop("", "", 1);
        property.yAxisProp = new Aaxis_Prop("", "", 1);
        property.mode = 0;

        // Passes the existing sourceSet, so the y-axis limits stay as set at the last load.
        drawChart(context, this, visibleEntries, secondaryEntries, tertiaryEntries, property, sourceSet);
    }

    /**
     * Pauses playback and moves the window right by up to ten samples, one drop-and-append per
     * step. Example: currentIndex 200 with 1000 samples ends with x 10 to 209 and currentIndex
     * 210; with only 205 samples just five steps run.
     */
    public void scrollNext10() {
        paused = true;
        for (int i = 0; i < 10 && currentIndex < values.size(); i++) {
            visibleEntries.remove(0);
            double value = (Double) values.get(currentIndex);
            visibleEntries.add(new Entry(currentIndex, (float) value));
            currentIndex++;
        }
        infoText.setText("Index = " + currentIndex);
        LinePropery property = new LinePropery();
        property.title = "test";
        property.showLegend = false;
        property.drawCircles = false;
        int color = Color.HSVToColor(200, new float[]{217.0F, 0.72F, 0.70F});
        property.lineColor = color;
        property.showData = false;
        property.xUnit = "";
        property.yUnit = "";
        property.showReadings = false;
        property.xAxisProp = new Aaxis_Prop("", "", 1);
        property.yAxisProp = new Aaxis_Prop("", "", 1);
        property.mode = 0;
        drawChart(context, this, visibleEntries, secondaryEntries, tertiaryEntries, property, sourceSet);
    }

    /**
     * Pauses playback and moves the window left by up to ten samples, dropping the last entry and
     * prepending the sample windowSize before the new currentIndex on each step.
     */
    public void scrollBack10() {
        paused = true;
        // Stops when currentIndex reaches windowSize, where the window's left edge has reached
        // index 0, or at once when the whole table fits in one window. Example: from
        // currentIndex 210, the ten steps prepend indices 9 down to 0 and end at 200.
        for (int i = 0; i < 10 && currentIndex > windowSize; i++) {
            currentIndex--;
            int prevIndex = currentIndex - windowSize;
            visibleEntries.remove(visibleEntries.size() - 1);
            double value = (Double) values.get(prevIndex);
            visibleEntries.add(0, new Entry(prevIndex, (float) value));
        }
        infoText.setText("Index = " + currentIndex);
        LinePropery property = new LinePropery();
        property.title = "test";
        property.showLegend = false;
        property.drawCircles = false;
        int color = Color.HSVToColor(200, new float[]{217.0F, 0.72F, 0.70F});
        property.lineColor = color;
        property.showData = false;
        property.xUnit = "";
        property.yUnit = "";
        property.showReadings = false;
        property.xAxisProp = new Aaxis_Prop("", "", 1);
        property.yAxisProp = new Aaxis_Prop("", "", 1);
        property.mode = 0;
        drawChart(context, this, visibleEntries, secondaryEntries, tertiaryEntries, property, sourceSet);
    }

    public void resetChart() {
        loadChartFromStart(false);
    }

    /**
     * The listener is detached while the progress changes, so onProgressChanged does not run and
     * the chart is not reloaded; only the bar's position moves.
     */
    public void seekForward10() {
        seekBar.setOnSeekBarChangeListener(null);
        int progress = seekBar.getProgress() + 10;
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The listener stays attached here, so the change runs onProgressChanged and reloads the
     * window at the new progress. SeekBar clamps progress to its range, so going below 0 lands on
     * 0.
     */
    public void seekBack10() {
        int progress = seekBar.getProgress() - 10;
        seekBar.setProgress(progress);
    }

    /**
     * Full redraw after a reload: resets the chart settings and recomputes sourceSet from the
     * whole values list before drawing.
     */
    public void refreshChart() {
        LinePropery property = new LinePropery();
        property.title = "test";
        property.showLegend = false;
        property.drawCircles = false;
        int color = Color.HSVToColor(200, new float[]{217.0F, 0.72F, 0.70F});
        property.lineColor = color;
        property.showData = false;
        property.xUnit = "";
        property.yUnit = "";
        property.showReadings = false;
        property.xAxisProp = new Aaxis_Prop("", "", 1);
        property.yAxisProp = new Aaxis_Prop("", "", 1);
        property.mode = 0;

        sourceSet = SensorRange.fromValues(values);
        drawChart(context, this, visibleEntries, secondaryEntries, tertiaryEntries, property, sourceSet);
    }

    /**
     * Rebuilds the chart's whole LineData from data1 and, when data2 or data3 is given, those two
     * as well, then reapplies axis, colour and readout settings. sensorRange must be non-null and
     * the view fields bound.
     */
    public void drawChart(Context context, Activity activity, ArrayList data1, ArrayList data2, ArrayList data3, LinePropery linePropery, SensorRange sensorRange) {
        ArrayList list = new ArrayList();
        // A single series takes linePropery.lineColor. With several series, the blue, light_green
        // and red resources colour the three sets in order.
        boolean singleSeries = data2 == null && data3 == null;
        // One background colour, derived from the chart_bg resource through
        // ThemeUtils.invertColor, is applied to the chart and every surrounding panel so they
        // match.
        int color = ThemeUtils.invertColor(activity, activity.getResources().getColor(R.color.chart_bg));
        chartTitle.setText(linePropery.title);
        xUnit.setText(linePropery.xUnit);
        yUnit.setText(linePropery.yUnit);
        // An empty title or unit hides its view, so no blank space is left.
        chartTitle.setVisibility(linePropery.title.length() != 0 ? View.VISIBLE : View.GONE);
        xUnit.setVisibility(linePropery.xUnit.length() != 0 ? View.VISIBLE : View.GONE);
        yUnit.setVisibility(linePropery.yUnit.length() != 0 ? View.VISIBLE : View.GONE);

        chartLayout.setBackgroundColor(color);
        chartAllLayout.setBackgroundColor(color);
        readingLayout.setBackgroundColor(color);
        chartTitle.setBackgroundColor(color);
        xUnit.setBackgroundColor(color);
        yUnit.setBackgroundColor(color);
        readingX.setBackgroundColor(color);
        readingY.setBackgroundColor(color);

        LineDataSet lineDataSetA = new LineDataSet(data1, linePropery.label);
        lineDataSetA.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        list.add(lineDataSetA);
        LineDataSet lineDataSetB = null;
        LineDataSet lineDataSetC = null;
        if (!singleSeries) {
            lineDataSetB = new LineDataSet(data2, linePropery.label);
            lineDataSetB.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            list.add(lineDataSetB);
            lineDataSetC = new LineDataSet(data3, linePropery.label);
            lineDataSetC.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            list.add(lineDataSetC);
        }
        if (!linePropery.showReadings) {
            lineDataSetA.setDrawHorizontalHighlightIndicator(false);
        }
        LineData lineData = new LineData(list);
        chart.setData(lineData);
        chart.setBackgroundColor(color);
        chart.setDrawGridBackground(false);
        chart.invalidate();
        chart.setDrawBorders(true);
        chart.setBorderWidth(1.0F);
        chart.setBorderColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        // The left axis is pinned to sensorRange's limits only when it reports data; otherwise the
        // chart scales it itself.
        if (sensorRange.isHasData()) {
            YAxis yAxisLeft = chart.getAxisLeft();
            yAxisLeft.setAxisMinimum(sensorRange.getMin());
            yAxisLeft.setAxisMaximum(sensorRange.getMax());
        }
        chart.getDescription().setEnabled(false);
        if (!linePropery.showLegend) {
            chart.getLegend().setEnabled(false);
        }

        if (singleSeries) {
            lineDataSetA.setLineWidth(2.0F);
            lineDataSetA.setColor(linePropery.lineColor);
            lineDataSetA.setCircleRadius(15.0F);
            lineDataSetA.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            lineDataSetA.setDrawValues(false);
            lineDataSetA.setCircleHoleColor(linePropery.lineColor);
            lineDataSetA.setCircleHoleRadius(5.0F);
            lineDataSetA.setFillColor(linePropery.lineColor);
        } else {
            int[] colors = {activity.getResources().getColor(R.color.blue), activity.getResources().getColor(R.color.light_green), activity.getResources().getColor(R.color.red)};
            LineDataSet[] dataSets = {lineDataSetA, lineDataSetB, lineDataSetC};
            for (int i = 0; i < 3; i++) {
                dataSets[i].setLineWidth(2.0F);
                dataSets[i].setColor(colors[i]);
                dataSets[i].setCircleRadius(15.0F);
                dataSets[i].setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
                dataSets[i].setDrawValues(false);
                dataSets[i].setCircleHoleColor(colors[i]);
                dataSets[i].setCircleHoleRadius(5.0F);
                dataSets[i].setFillColor(colors[i]);
                if (!linePropery.drawCircles) {
                    dataSets[i].setDrawCircles(false);
                }
            }
        }
        if (!linePropery.drawCircles) {
            lineDataSetA.setDrawCircles(false);
        }

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        YAxis yAxisLeft2 = chart.getAxisLeft();
        yAxisLeft2.setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        // Pins the x-axis to the first and last entries so the window fills the width with no
        // padding. Example: after one tick the window x 1 to 200 gives axis limits 1 and 200.
        // Skipped when data1 is empty.
        if (data1.size() != 0) {
            xAxis.setAxisMinimum(((Entry) data1.get(0)).getX());
            xAxis.setAxisMaximum(((Entry) data1.get(data1.size() - 1)).getX());
        }
        // Asks for about five labels without forcing that exact count.
        xAxis.setLabelCount(5, false);

        if (linePropery.showReadings) {
            lineDataSetA.setHighlightColor(-65536);
            lineDataSetA.setHighlightLineWidth(1.0F);
        } else {
            lineDataSetA.setDrawHorizontalHighlightIndicator(false);
        }

        // Tap readouts are shown only when showReadings is set. Until a value is selected they show "---"
        // placeholders.
        if (linePropery.showReadings) {
            readingX.setText(linePropery.xAxisProp.name + " : --- " + linePropery.xAxisProp.unit);
            readingY.setText(linePropery.yAxisProp.name + " : --- " + linePropery.yAxisProp.unit);
            readingX.setVisibility(View.VISIBLE);
            readingY.setVisibility(View.VISIBLE);
            readingLayout.setVisibility(View.VISIBLE);
            chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
                @Override
                public void onNothingSelected() {
                    readingX.setText(linePropery.xAxisProp.name + " : --- " + linePropery.xAxisProp.unit);
                    readingY.setText(linePropery.yAxisProp.name + " : --- " + linePropery.yAxisProp.unit);
                }

                @Override
                public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                    Log.d(logTag, "onValueSelected: " + entry.getX() + "," + entry.getY());
                    // The x value goes through SiFormatter.format and the y value through
                    // formatFixed, each with its axis's decimals.
                    readingX.setText(linePropery.xAxisProp.name + " : " + SiFormatter.format(entry.getX(), linePropery.xAxisProp.decimals) + linePropery.xAxisProp.unit);
                    readingY.setText(linePropery.yAxisProp.name + " : " + SiFormatter.formatFixed(entry.getY(), linePropery.yAxisProp.decimals) + linePropery.yAxisProp.unit);
                }
            });
        } else {
            readingLayout.setVisibility(View.GONE);
            readingX.setVisibility(View.GONE);
            readingY.setVisibility(View.GONE);
        }
    }

    /**
     * Views are matched by reference against the bound buttons.
     */
    @Override
    public void onClick(View view) {
        if (view == resetButton) {
            resetChart();
        }
        if (view == next10Button) {
            scrollNext10();
        }
        if (view == prev10Button) {
            scrollBack10();
        }
        if (view == seekNextButton) {
            seekForward10();
        }
        if (view == seekPrevButton) {
            seekBack10();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_chart);
        // Locked to portrait, so a rotation does not recreate the activity and its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (Myapp) getApplication();
        bindViews();
        setTitle("Real-time chart");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Real-time chart");

        WindowInsetsHelper.setupEdgeToEdge(this);

        handler = new ChartHandler(this);
        timer = new Timer();
        // Set before the timer starts so ticks during the first load post nothing;
        // loadChartFromStart(true) then keeps playback paused until reset.
        paused = true;
        // At a 20 ms period the timer fires about 50 times a second. timerTask is a field
        // initialised before onCreate runs.
        timer.scheduleAtFixedRate(timerTask, 1000, 20);

        loadChartFromStart(true);
        // Highest start index that still fills a whole window. Example: 1000 samples give 800,
        // whose window covers 800 to 999. A negative value means the table fits in one window, so
        // the bar is hidden.
        int maxIndex = values.size() - windowSize;
        if (maxIndex < 0) {
            seekBar.setVisibility(View.GONE);
        }
        seekBar.setMax(maxIndex);
        seekBar.setProgress(0);
    }

    /**
     * Runs on the Timer's background thread, so it touches no views; it only posts message 0 for
     * the handler to process on the main thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy: ");

        // Cancelling stops further ticks; messages already queued find the activity through the
        // weak reference and are skipped once it has been collected.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs for user drags and for programmatic changes alike (fromUser is not checked); each call
     * rebuilds the sample table and shows the window starting at the bar's progress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int indexStart = seekBar.getProgress();
        seekbarText.setText("Seekbar: " + indexStart);
        loadWindowAt(indexStart);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
