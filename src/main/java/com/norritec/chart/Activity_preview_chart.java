/*
 * Shows a portrait preview of one stored acceleration log as a three-line chart. onCreate reads
 * the LogData parcelable from the launching intent and loads that log's stored min/max range.
 * loadChartData then queries the first rows of the log in elapsed-time order and splits them into
 * X, Y and Z entry lists. show_chart fills a LinePropery with fixed display options and hands
 * everything to drawChart, which styles the MPAndroidChart view and its header, unit and reading
 * labels. The playback fields and the data lists are written to the instance-state bundle in
 * onSaveInstanceState.
 */
package com.norritec.chart;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.norritec.act_sensor_chart.ChartUpdatePara;
import com.norritec.act_sensor_chart.SpeedData;
import com.norritec.chart_common.Aaxis_Prop;
import com.norritec.chart_common.LinePropery;
import com.norritec.data.LogData;
import com.norritec.data.SensorData;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import app.chart.SiFormatter;
import app.db.SensorDao;
import app.sensor.SensorRange;
import app.sensor.SensorRangeQuery;
import app.util.ThemeUtils;
import app.util.WindowInsetsHelper;

import java.util.ArrayList;

public class Activity_preview_chart extends AppCompatActivity implements View.OnClickListener {
    Context context=this;
    Myapp app;

    LineChart lineChart;
    TextView chart_title, tvReadingX,tvReadingY;
    TextView x_unit, y_unit;
    LinearLayout llReading;
    LinearLayout ll_chart, ll_chart_all;
    /**
     * Taken from the intent extra "LogData"; its rowId keys both the range lookup and the sensor
     * query, and its stepCount sets chartsize and the seek bar range.
     */
    LogData logData;    //database entry

    ArrayList dataArray = new ArrayList();
    /**
     * data1, data2 and data3 hold the X, Y and Z entries; drawChart draws one series only when
     * data2 and data3 are both null, but loadChartData always replaces all three with lists.
     */
    ArrayList data1 = new ArrayList();
    ArrayList data2 = null;
    ArrayList data3 = null;

    SeekBar sb;

    ImageButton ibtnPlay, ibtnPause, ibtnStop;
    ImageButton btnPrev10, btnNext10;
    Button btn_speed;

    boolean bPauseTimer;
    /**
     * chartIdx is reset to 0 on every load; chartsize is the log's total step count narrowed to
     * int.
     */
    int chartIdx = 0, chartsize = 0;

    SpeedData speed;
    ChartUpdatePara chartUpdatePara;

    /**
     * Caps both the rows turned into entries and the seek bar window, whose maximum is stepCount
     * minus this value.
     */
    final int maxPoints = 200;

    /**
     * resume_st shares the value 1 with play_st, so a playStatus of 1 compares equal to both.
     */
    final int stop_st = 0;
    final int play_st = 1;
    final int resume_st = 1;
    final int pause_st = 2;
    final int speed_st3 = 3;
    final int speed_st4 = 4;

    /**
     * pause_src and pendingState start at 0; playStatus is set to play_st at the end of setup in
     * onCreate.
     */
    int playStatus, pause_src = 0, pendingState = 0;

    //Chart related
    SensorRange chartMinMax;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_chart);
        //set portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = (Myapp) getApplication();

        // Must run before loadChartData, because drawChart writes to the views that initViews
        // looks up and the seek bar is used just after.
        initViews();

        setTitle(getString(R.string.preview));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.preview);

        WindowInsetsHelper.setupEdgeToEdge(this);
        // Without extras logData keeps its prior value, which the range lookup and stepCount read
        // right after.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            logData = bundle.getParcelable("LogData");
        }


        // Load sensor min/max for this log
        chartMinMax = SensorRangeQuery.load(context, logData.rowId);

        chartsize = (int) logData.stepCount;


        // Passing true only stores the flag in bPauseTimer; the chart is drawn before the seek bar
        // is set up.
        loadChartData(true);
        // Example: a log of 1000 steps gives a seek bar maximum of 800 (one step per sample); a
        // log of 150 steps gives -50, so the bar is hidden.
        int nMaxValue = (int) logData.stepCount - maxPoints;

        if (nMaxValue < 0)
            sb.setVisibility(View.GONE);

        sb.setMax(nMaxValue);           //step of 1
        sb.setProgress(0);


        playStatus = play_st;

        onDataReady();

        //chart speed
        speed = new SpeedData();
        // The update parameters get the 200-point window and the full chartsize; speed and
        // chartUpdatePara are built last and are later saved in onSaveInstanceState.
        chartUpdatePara = new ChartUpdatePara(maxPoints, chartsize);    //max=200
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Looks up every view used by drawChart and disables all playback buttons, the speed button
     * and the seek bar.
     */
    public void initViews() {
        // ll_chart
        ll_chart = findViewById(R.id.ll_chart);
        ll_chart_all = findViewById(R.id.ll_chart_all);
        lineChart = findViewById(R.id.linechart);

        chart_title = findViewById(R.id.tv_chart_title);

        tvReadingX = findViewById(R.id.tv_reading_x);
        tvReadingY = findViewById(R.id.tv_reading_y);


        x_unit = findViewById(R.id.tv_x_unit);
        y_unit = findViewById(R.id.tv_y_unit);
        llReading = findViewById(R.id.ll_reading);

        sb = findViewById(R.id.seekBar);
        // Disabling the seek bar stops the user from dragging it; its progress can still be set
        // from code.
        sb.setEnabled(false);           //disallow drag

        ibtnPlay = findViewById(R.id.ibtn_play);
        ibtnPause = findViewById(R.id.ibtn_pause);
        ibtnStop = findViewById(R.id.ibtn_stop);
        btnPrev10 = findViewById(R.id.btn_prev10);
        btnNext10 = findViewById(R.id.btn_next10);
        btn_speed = findViewById(R.id.btn_speed);
        ibtnPlay.setEnabled(false);
        ibtnPause.setEnabled(false);
        ibtnStop.setEnabled(false);
        btnPrev10.setEnabled(false);
        btnNext10.setEnabled(false);
        btn_speed.setEnabled(false);
    }

    public void onDataReady() {
    }

    /**
     * Reads one page of sensor rows for the current log and rebuilds all three entry lists before
     * drawing.
     */
    public void loadChartData(boolean bPauseTimer) {

        // SQL query sorted by ELAPSE ASC
        // where LOG_ID == logData.rowId

        ArrayList<SensorData> list = SensorDao.querySensorData(context, "where LOG_ID=" + logData.rowId, "order by ELAPSE ASC", "Limit 200", "offset 0");
        // The where clause concatenates logData.rowId, and "Limit 200" with "offset 0" always
        // returns the first page ordered by ELAPSE.
        Log.d("gsensor", "onBtnLoadChart_click: size=" + list.size());


        // Fresh lists replace any earlier ones, so data2 and data3 are never null after a load and
        // the chart draws three series.
        data1 = new ArrayList();
        data2 = new ArrayList();
        data3 = new ArrayList();

        // Example: a query returning 57 rows gives 57 entries per axis with x values 0 to 56; the
        // x value is the row index, not the elapsed time.
        int len = Math.min(maxPoints, list.size());
        for (int i = 0; i < len; i++) {
            SensorData s = list.get(i);
            data1.add(new Entry(i, (float) s.accelX));
            data2.add(new Entry(i, (float) s.accelY));
            data3.add(new Entry(i, (float) s.accelZ));
        }

        chartIdx = 0;

        this.bPauseTimer = bPauseTimer;
        show_chart();

    }

    /**
     * set the chart property
     * set MPAndroidchart based on chart_pro
     */
    public void show_chart() {
        // Measures how long building and styling the chart takes and logs it in milliseconds.
        long ts, te;
        ts = System.currentTimeMillis();

        // An empty title hides the title view, and showReadings false hides the reading row and
        // skips the selection listener in drawChart.
        LinePropery chart_pro = new LinePropery();
        //line_property
        chart_pro.title = "";
        chart_pro.showLegend = false;
        chart_pro.showValues = false;
        // This colour is applied only on the single-series path of drawChart; the three-series
        // path uses the blue, light-green and red resources.
        chart_pro.lineColor = Color.HSVToColor(200, new float[]{217, .72f, .7f});
        chart_pro.showData = true;

        //axis_x
        chart_pro.xUnit = getString(R.string.sample);

        //axis_y
        chart_pro.yUnit = getString(R.string.acceleration) + " (m/s\u00b2)";

        //long press to show readings
        chart_pro.showReadings = false;


        chart_pro.xAxisProp = new Aaxis_Prop("",  "", 1);
        chart_pro.yAxisProp = new Aaxis_Prop( "", "", 1);
        chart_pro.mode = 0;

        drawChart(context, this, data1, data2, data3, chart_pro, chartMinMax);
        te = System.currentTimeMillis();
        Log.d("gsensor", "show_chart: elaspe ms = " + (te - ts));
    }


    /**
     * Configure the line chart with one dataset, or three when data2 / data3 are given.
     */
    public void drawChart(Context context, Activity activity, ArrayList data1, ArrayList data2, ArrayList data3, LinePropery chart_pro, SensorRange chartRange) {
        LineDataSet dataset1, dataset2 = null, dataset3 = null;
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Three-series mode is chosen as soon as either data2 or data3 is non-null, and then both
        // are wrapped in datasets.
        boolean singleChart = (data2 == null && data3 == null);

        // The chart_bg resource colour is passed through ThemeUtils.invertColor and the result is
        // painted on the chart, its containers and every label.
        int bgcolor = ThemeUtils.invertColor(activity, activity.getResources().getColor(R.color.chart_bg));

        //=====================================================================
        //                           CHART SETTING
        //=====================================================================
        //header
        chart_title.setText(chart_pro.title);
        x_unit.setText(chart_pro.xUnit);
        y_unit.setText(chart_pro.yUnit);
        // Each header view is shown only when its text is non-empty; for example the "" title here
        // makes the title view GONE.
        chart_title.setVisibility((chart_pro.title.length() != 0) ? View.VISIBLE : View.GONE);
        x_unit.setVisibility((chart_pro.xUnit.length() != 0) ? View.VISIBLE : View.GONE);
        y_unit.setVisibility((chart_pro.yUnit.length() != 0) ? View.VISIBLE : View.GONE);

        //background color
        ll_chart.setBackgroundColor(bgcolor);
        ll_chart_all.setBackgroundColor(bgcolor);
        llReading.setBackgroundColor(bgcolor);
        chart_title.setBackgroundColor(bgcolor);
        x_unit.setBackgroundColor(bgcolor);
        y_unit.setBackgroundColor(bgcolor);
        tvReadingX.setBackgroundColor(bgcolor);
        tvReadingY.setBackgroundColor(bgcolor);

        //datasets
        dataset1 = new LineDataSet(data1, chart_pro.label);
        // The order in which the datasets are added, X then Y then Z, matches the colour order
        // used in the three-series loop below.
        dataset1.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        dataSets.add(dataset1);

        if (!singleChart) {
            dataset2 = new LineDataSet(data2, chart_pro.label);
            dataset2.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            dataSets.add(dataset2);

            dataset3 = new LineDataSet(data3, chart_pro.label);
            dataset3.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            dataSets.add(dataset3);
        }

        if (!chart_pro.showReadings)
            dataset1.setDrawHorizontalHighlightIndicator(false);

        //add line
        LineData lineData;
        lineData = new LineData(dataSets);
        // setData and invalidate run before the remaining styling; the later axis and dataset
        // settings change the same chart objects afterwards.
        lineChart.setData(lineData);

        lineChart.setBackgroundColor(bgcolor);
        lineChart.setDrawGridBackground(false);
        lineChart.invalidate();

        lineChart.setDrawBorders(true);
        lineChart.setBorderWidth(1);
        lineChart.setBorderColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        // Set Y-axis min/max from the stored sensor range
        if (chartRange.isHasData()) {
            // The left axis is pinned to the stored range only when the range has data; otherwise
            // its bounds come from the entries.
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setAxisMinimum(chartRange.getMin());
            leftAxis.setAxisMaximum(chartRange.getMax());
        }

        Description d = lineChart.getDescription();
        d.setEnabled(false);
        if (chart_pro.showLegend == false) {
            Legend l = lineChart.getLegend();
            l.setEnabled(false);
        }

        if (singleChart) {
            dataset1.setLineWidth(2);
            dataset1.setColor(chart_pro.lineColor);
            dataset1.setCircleRadius(15);
            dataset1.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            dataset1.setDrawCircles(false);
            dataset1.setCircleHoleColor(chart_pro.lineColor); //point circle inside color
            dataset1.setCircleHoleRadius(5);
            dataset1.setFillColor(chart_pro.lineColor);
        } else {
            // Index 0, 1 and 2 give blue, light green and red to X, Y and Z; circles are
            // configured but not drawn because setDrawCircles is false.
            int[] colors = {activity.getResources().getColor(R.color.blue), activity.getResources().getColor(R.color.light_green), activity.getResources().getColor(R.color.red)};
            LineDataSet[] dataset_all = {dataset1, dataset2, dataset3};

            for (int i = 0; i < 3; i++) {
                dataset_all[i].setLineWidth(2);
                dataset_all[i].setColor(colors[i]);
                dataset_all[i].setCircleRadius(15);
                dataset_all[i].setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
                dataset_all[i].setDrawCircles(false);
                dataset_all[i].setCircleHoleColor(colors[i]); //point circle inside color
                dataset_all[i].setCircleHoleRadius(5);
                dataset_all[i].setFillColor(colors[i]);

                if (chart_pro.showValues == false)
                    dataset_all[i].setDrawValues(false);
            }
        }

        // Repeats the value-label switch for dataset1 so it also takes effect in single-series
        // mode.
        if (chart_pro.showValues == false)
            dataset1.setDrawValues(false);

        YAxis right = lineChart.getAxisRight();
        // With the right axis off, only the left axis shows the acceleration scale.
        right.setEnabled(false);            //not show right axis

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        // SI prefix formatter for X axis
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            // Every X-axis label goes through formatAxisLabel, so large sample indices get an SI
            // suffix.
            @Override
            public String getFormattedValue(float value) {
                return formatAxisLabel(value);
            }
        });

        // With 200 entries the axis runs exactly from 0 to 199; an empty data1 leaves the bounds
        // to the chart's defaults.
        if (data1.size() != 0) {
            // Pin axis to data bounds
            xAxis.setAxisMinimum(((Entry) data1.get(0)).getX());
            xAxis.setAxisMaximum(((Entry) data1.get(data1.size() - 1)).getX());
        }
        // Five labels are requested without forcing the count, so the chart may place a different
        // number.
        xAxis.setLabelCount(5, false);

        //Long press to show reading;  true -> show reading, false -> not show reading
        if (chart_pro.showReadings) {
            // The red highlight line applies only to the first dataset; the other two keep their
            // default highlight.
            dataset1.setHighlightColor(Color.RED);
            dataset1.setHighlightLineWidth(1);
        } else
            dataset1.setDrawHorizontalHighlightIndicator(false);

        //=====================================================================
        //Long press show x / y readings at bottom.
        //=====================================================================

        if (chart_pro.showReadings) {
            // Until a value is selected, each reading shows the axis name, "---" and the unit from
            // the axis properties.
            tvReadingX.setText(chart_pro.xAxisProp.name + " : --- " + chart_pro.xAxisProp.unit);
            tvReadingY.setText(chart_pro.yAxisProp.name + " : --- " + chart_pro.yAxisProp.unit);
            tvReadingX.setVisibility(View.VISIBLE);
            tvReadingY.setVisibility(View.VISIBLE);
            llReading.setVisibility(View.VISIBLE);
        } else {
            llReading.setVisibility(View.GONE);
            tvReadingX.setVisibility(View.GONE);
            tvReadingY.setVisibility(View.GONE);
        }

        if (chart_pro.showReadings) {
            // Selecting a point writes its x with SiFormatter.format and its y with
            // SiFormatter.formatFixed at each axis's decimals; clearing the selection restores the
            // "---" text.
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, Highlight highlight) {
                    Log.d("gsensor", "onValueSelected: " + entry.getX() + "," + entry.getY());
                    tvReadingX.setText(chart_pro.xAxisProp.name + " : " + SiFormatter.format(entry.getX(), chart_pro.xAxisProp.decimals) + chart_pro.xAxisProp.unit);
                    tvReadingY.setText(chart_pro.yAxisProp.name + " : " + SiFormatter.formatFixed(entry.getY(), chart_pro.yAxisProp.decimals) + chart_pro.yAxisProp.unit);
                }

                @Override
                public void onNothingSelected() {
                    tvReadingX.setText(chart_pro.xAxisProp.name + " : --- " + chart_pro.xAxisProp.unit);
                    tvReadingY.setText(chart_pro.yAxisProp.name + " : --- " + chart_pro.yAxisProp.unit);
                }
            });
        }
    }

    /**
     * Format axis label with SI prefixes (G, M, k).
     *  >= 1e9 -> G, >= 1e6 -> M, >= 1e3 -> k, else int.
     */
    public String formatAxisLabel(float v) {
        // Picks the first threshold the value reaches and prints three decimals in the default
        // locale. Example: 1500 gives "1.500k", 2500000 gives "2.500M" and 999 gives "999";
        // negatives fall through to the integer branch, so -2000 gives "-2000".
        double av = (double) v;
        if (av >= 1000000000) return String.format(java.util.Locale.getDefault(), "%.3f",av / 1000000000) + "G";
        if (av >= 1000000) return String.format(java.util.Locale.getDefault(), "%.3f",av / 1000000) + "M";
        if (av >= 1000) return String.format(java.util.Locale.getDefault(), "%.3f",av / 1000) + "k";
        return String.format(java.util.Locale.getDefault(), "%.0f", v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the log, range, entry lists, indices, playback state and parameter objects under
        // the keys below; data2 and data3 may be saved as null before the first load.
        super.onSaveInstanceState(outState);
        Log.v("gsensor", "onSaveInstanceState ");
        outState.putParcelable("logData", logData);
        outState.putSerializable("chartMinMax", chartMinMax);
        outState.putSerializable("dataArray", dataArray);
        outState.putSerializable("data1", data1);
        outState.putSerializable("data2", data2);
        outState.putSerializable("data3", data3);
        outState.putInt("chartIdx", chartIdx);
        outState.putInt("chartsize", chartsize);

        // The boolean is stored as an int, 1 for true and 0 for false.
        outState.putInt("bPauseTimer", bPauseTimer ? 1 : 0);
        outState.putInt("playStatus", playStatus);
        outState.putParcelable("speed", speed);
        outState.putParcelable("chartUpdatePara", chartUpdatePara);
        outState.putInt("pause_src", pause_src);
    }

}
