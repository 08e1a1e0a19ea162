/*
 * Shows one line chart built from data passed in the launching intent. onCreate inflates the
 * layout, sets up the toolbar and edge-to-edge insets, and copies the "Entry" list and the
 * "LinePropery" object from the extras into fields. Each onResume calls show_chart, which builds a
 * ChartPanel from the layout's views and hands it those two fields through showSeries. If the
 * intent has no extras, the activity finishes before it draws anything.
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

public class Activity_chart_line_common_linear extends AppCompatActivity implements View.OnClickListener{
    Myapp app;
    LineChart lineChart;
    TextView chartTitle, readingX, readingY, yUnit, xUnit;
    LinearLayout chartLayout, chartAllLayout;
    final String tag = "gsensor";
    Context context = this;
    /**
     * onCreate replaces this list with the "Entry" extra. Bundle returns null for a missing key,
     * so show_chart can receive null here instead of an empty list.
     */
    ArrayList entries = new ArrayList();
    ArrayList readings = new ArrayList();
    /**
     * onCreate overwrites this default with the "LinePropery" extra, which is null if that key is
     * absent.
     */
    LinePropery lineProperty = new LinePropery();

    public void init_view() {
        chartLayout = findViewById(R.id.ll_chart);
        chartAllLayout = findViewById(R.id.ll_chart_all);
        lineChart = findViewById(R.id.linechart);
        chartTitle = findViewById(R.id.tv_chart_title);
        readingX = findViewById(R.id.tv_reading_x);
        readingY = findViewById(R.id.tv_reading_y);
        xUnit = findViewById(R.id.tv_x_unit);
        yUnit = findViewById(R.id.tv_y_unit);
    }


    /**
     * This method looks each view up again instead of reusing the fields that init_view filled. It
     * also builds a new ChartPanel on every call, so each redraw uses whatever entries and
     * lineProperty hold at that moment.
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
        // The two null arguments sit between the data list and the line property. The log activity
        // calls showSingleSeries at this point instead.
        c.showSeries(context, this, entries, null, null, lineProperty);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_line_common_linear);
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

        // Calling finish() inside onCreate sends the activity straight to onDestroy, so onResume
        // and show_chart never run with the default empty list.
        if (bundle != null) {
            entries = bundle.getParcelableArrayList("Entry");
            lineProperty = bundle.getParcelable("LinePropery");
        } else {
            Log.e(tag, "Activity_chart_line_common : bundle = null");
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because the chart is drawn here and not in onCreate, it is drawn again each time the
        // activity comes back to the foreground.
        show_chart();
    }

    @Override
    public void onClick(View view) {

    }
}
