/*
 * Shows one chart from a data list and a line property that arrive as intent extras. onCreate
 * inflates the layout, locks small screens to portrait, sets up the toolbar and insets, and stores
 * the "Entry" and "LinePropery" extras in fields. On each onResume, show_chart wraps the layout's
 * views in a new ChartPanel and passes it those fields through showSingleSeries. If the intent has
 * no extras, the activity logs an error and finishes.
 */
package com.norritec.chart_common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import java.util.ArrayList;

import app.chart.ChartPanel;
import app.util.VersionUtil;
import app.util.WindowInsetsHelper;

public class Activity_chart_line_common_log extends AppCompatActivity implements View.OnClickListener{
    Myapp app;
    LineChart lineChart;
    TextView chartTitle, readingX, readingY, yUnit, xUnit;
    LinearLayout chartLayout, chartAllLayout, readingLayout, chartLayout1;
    final String tag = "gsensor";
    Context context = this;

    /**
     * onCreate overwrites this list with the "Entry" extra. That extra is null when the key is
     * missing, and show_chart passes the null on unchanged.
     */
    ArrayList entries = new ArrayList();
    ArrayList readings = new ArrayList();
    /**
     * The "LinePropery" extra replaces this default. That extra must have been put into the bundle
     * as a LinePropery, or the cast in onCreate fails.
     */
    LinePropery lineProperty = new LinePropery();

    /**
     * init_view also caches ll_reading and ll_chart1. show_chart does not read them; it looks its
     * views up again itself.
     */
    public void init_view() {
        chartLayout = findViewById(R.id.ll_chart);
        chartAllLayout = findViewById(R.id.ll_chart_all);
        readingLayout = findViewById(R.id.ll_reading);
        chartLayout1 = findViewById(R.id.ll_chart1);

        lineChart = findViewById(R.id.linechart);
        chartTitle = findViewById(R.id.tv_chart_title);
        readingX = findViewById(R.id.tv_reading_x);
        readingY = findViewById(R.id.tv_reading_y);
        xUnit = findViewById(R.id.tv_x_unit);
        yUnit = findViewById(R.id.tv_y_unit);
    }


    /**
     * Each call builds a separate ChartPanel from fresh view lookups. The views are the same set
     * the linear activity uses, but the result goes to showSingleSeries, which takes only the list
     * and the line property.
     */
    public void show_chart() {
        Log.d(tag, "show_chart_ex: ");
        LineChart lineChart = findViewById(R.id.linechart);
        TextView tvTitle = findViewById(R.id.tv_chart_title);
        TextView tvY = findViewById(R.id.tv_y_unit);
        TextView tvX = findViewById(R.id.tv_x_unit);
        LinearLayout llChart = findViewById(R.id.ll_chart);
        LinearLayout llChartAll = findViewById(R.id.ll_chart_all);
        LinearLayout llReading = findViewById(R.id.ll_reading);
        TextView tvReadingX = findViewById(R.id.tv_reading_x);
        TextView tvReadingY = findViewById(R.id.tv_reading_y);
        ChartPanel c = new ChartPanel(lineChart, tvTitle, tvY, tvX, llChart, llChartAll, llReading, tvReadingX, tvReadingY);
        c.showSingleSeries(context, this, entries, lineProperty);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_line_common_log);
        // lock to portrait unless the screen is at least 7 inches
        if (!(VersionUtil.getScreenSizeInch(this) >= 7.0)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        app = (Myapp) getApplication();
        setTitle(getString(R.string.chart));
        init_view();
        // toolbar related
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.chart);

        WindowInsetsHelper.setupEdgeToEdge(this);

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            entries = bundle.getParcelableArrayList("Entry");
            // The cast is needed only when the call's return type is not already inferred. The
            // stored object must be a LinePropery, or this line throws ClassCastException.
            lineProperty = (LinePropery) bundle.getParcelable("LinePropery");
        } else {
            // Finishing from onCreate skips onStart and onResume, so show_chart is never reached
            // on this path.
            Log.e(tag, "Activity_chart_line_common : bundle = null");
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The chart is rebuilt on every resume, for example after returning from another app.
        show_chart();
    }

    @Override
    public void onClick(View view) {

    }
}
