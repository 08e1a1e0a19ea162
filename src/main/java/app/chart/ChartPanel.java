package app.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.norritec.chart_common.LinePropery;
import com.norritec.gsensor_debug.R;

import java.util.ArrayList;

import app.util.ThemeUtils;

import t0.g_2;

import u0.k_2;
import u0.l_2;

import v0.e_2;

/* Main panel of linechart. Wraps all related UI objects into one class */
public class ChartPanel
{
    final String logTag = "gsensor";

    Activity activity;

    /* chart handler */
    LineChart chart;

    /* view */
    TextView title, sub, note;
    LinearLayout ll_linechart_title, ll_linechart_sub, ll_value;
    TextView min, max;

    /**
     * Every view passed here must be non-null, because both show methods set the background colour
     * on all of them without checking. ll_rpm is kept as ll_value.
     */
    public ChartPanel(LineChart chart, TextView title, TextView sub, TextView note, LinearLayout ll_linechart_title, LinearLayout ll_linechart_sub, LinearLayout ll_rpm, TextView min, TextView max)
    {
        this.chart = chart;
        this.title = title;
        this.sub = sub;
        this.note = note;
        this.ll_linechart_title = ll_linechart_title;
        this.ll_linechart_sub = ll_linechart_sub;
        this.ll_value = ll_rpm;
        this.min = min;
        this.max = max;
    }

    /**
     * Returns 10 raised to power as a float, for example ten(3) = 1000f and ten(-2) = 0.01f.
     * Results too large for a float become Infinity.
     */
    private float ten(double power)
    {
        return (float) Math.pow(10, power);
    }

    /**
     * Show 1 or 3 series, these series share the same format.
     * <p>
     * single_series is triggered by x and y=z=null,
     * otherwise , do the default 3 series draw
     */
    public void showSeries(Context context, Activity activity, ArrayList x, ArrayList y, ArrayList z, LinePropery p)
    {
        // x and every String field of p used below must be non-null, because their size() and
        // length() are called directly.
        this.activity = activity;
        ArrayList dataSets = new ArrayList<>();
        boolean single_series = false;
        // One series is drawn only when both y and z are null. In every other case three series
        // are built.
        if (y == null && z == null) single_series = true;
        /* prepare the screen color */
        int old_color = activity.getResources().getColor(R.color.chart_bg);
        // The panel colour comes from the chart_bg resource and is applied to every surrounding
        // view so that the title, value row and chart all match.
        final int new_color = ThemeUtils.invertColor(activity, old_color);

        /* title and sub title */
        title.setText(p.title);
        note.setText(p.note);
        sub.setText(p.subTitle);
        // An empty string hides its row (GONE), so no blank gap is left in the layout.
        title.setVisibility(p.title.length() == 0 ? View.GONE : View.VISIBLE);
        note.setVisibility(p.note.length() == 0 ? View.GONE : View.VISIBLE);
        sub.setVisibility(p.subTitle.length() == 0 ? View.GONE : View.VISIBLE);

        ll_linechart_title.setBackgroundColor(new_color);
        ll_linechart_sub.setBackgroundColor(new_color);
        ll_value.setBackgroundColor(new_color);
        title.setBackgroundColor(new_color);
        note.setBackgroundColor(new_color);
        sub.setBackgroundColor(new_color);
        min.setBackgroundColor(new_color);
        max.setBackgroundColor(new_color);

        l_2 d_x = new l_2(x, p.label);
        d_x.d0(ThemeUtils.invertColor(activity, Color.DKGRAY));

        /* first series*/
        dataSets.add(d_x);

        /*second, third series */
        l_2 d_y = null;
        l_2 d_z = null;
        if (single_series == false)
        {
            d_y = new l_2(y, p.label);
            d_y.d0(ThemeUtils.invertColor(activity, Color.DKGRAY));
            dataSets.add(d_y);
            d_z = new l_2(z, p.label);
            d_z.d0(ThemeUtils.invertColor(activity, Color.DKGRAY));
            dataSets.add(d_z);
        }

        if (p.highlightEnabled == false)
        {
            d_x.m0(false);
        }

        /* chart */
        k_2 data = new k_2(dataSets);
        chart.setData(data);

        chart.setBackgroundColor(new_color);
        chart.setDrawGridBackground(false);

        chart.invalidate();
        chart.setDrawBorders(true);
        chart.setBorderWidth(1);
        chart.setBorderColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        chart.getDescription().g(false);
        /* disable legend */
        if (p.showLegend == false) chart.getLegend().g(false);

        if (single_series == true)
        {
            d_x.q0(2);
            d_x.b0(p.lineColor);  /* line color */
            d_x.e0(15);
            d_x.d0(ThemeUtils.invertColor(activity, Color.DKGRAY));
            d_x.c0(false);   /* disable the values on the chart */
            d_x.s0(p.lineColor);   /* point color */
            d_x.u0(5);
            d_x.t0(p.lineColor);   /* inner point */
        } else
        {
            // These colours are indexed in step with ds_array, so x is blue, y is light green and
            // z is red. Reordering either array swaps the colours.
            int[] color_line = new int[]{activity.getResources().getColor(R.color.blue), activity.getResources().getColor(R.color.light_green), activity.getResources().getColor(R.color.red)};    /* line color */
            l_2[] ds_array = new l_2[]{d_x, d_y, d_z};
            // The loop is fixed at three entries. It relies on d_y and d_z having been built in
            // the branch above.
            for (int i = 0; i < 3; i++)
            {
                ds_array[i].q0(2);
                ds_array[i].b0(color_line[i]);  /* line color */
                ds_array[i].e0(15);
                ds_array[i].d0(ThemeUtils.invertColor(activity, Color.DKGRAY));
                ds_array[i].c0(false);   /* disable the values on the chart */
                ds_array[i].s0(color_line[i]);   /* point color */
                ds_array[i].u0(5);
                ds_array[i].t0(color_line[i]);   /* inner point */
                if (p.showCircles == false)
                {
                    ds_array[i].v0(false);
                }
            }
        }
        if (p.showCircles == false)
        {
            d_x.v0(false);  /* keep the circle or disable */
        }

        /* disable right axis */
        chart.getAxisRight().g(false);

        g_2 lx = chart.getXAxis();
        lx.N(g_2.a_2.BOTTOM);
        lx.h(ThemeUtils.invertColor(activity, Color.DKGRAY));
        chart.getAxisLeft().h(ThemeUtils.invertColor(activity, Color.DKGRAY));

        // Label text comes from formatLabel, which returns "" unless it is overridden. Without an
        // override the X axis shows no labels.
        lx.J(new e_2()
        {
            @Override
            public String b(float value)
            {
                return formatLabel(value);
            }
        });

        /* set min max of X axis */
        if (x.size() != 0)
        {
            float f = ((Entry) x.get(0)).f();
            lx.E(f);
            f = ((Entry) x.get(x.size() - 1)).f();
            lx.D(f);
        }
        lx.G(5, false);

        if (p.highlightEnabled == true)
        {
            d_x.l0(Color.RED);
            d_x.p0(1);
        } else
        {
            d_x.m0(false);
        }

        if (p.highlightEnabled == true)
        {
            // "---" stays in the value row until a point is selected. Callback a() puts the
            // placeholder back.
            min.setText(p.xValue.name + " : --- " + p.xValue.unit);
            max.setText(p.yValue.name + " : --- " + p.yValue.unit);
            min.setVisibility(View.VISIBLE);
            max.setVisibility(View.VISIBLE);
            ll_value.setVisibility(View.VISIBLE);
            // The listener captures p, so its fields are read when a selection happens, not now.
            chart.setOnChartValueSelectedListener(new z0.d_2()
            {
                @Override
                public void a()
                {
                    min.setText(p.xValue.name + " : --- " + p.xValue.unit);
                    max.setText(p.yValue.name + " : --- " + p.yValue.unit);
                }

                /**
                 * Called when a value has been selected inside the chart.
                 *
                 * @param e The selected Entry.
                 * @param h The corresponding highlight object that contains information
                 *          about the highlighted position such as dataSetIndex, ...
                 */
                @Override
                public void b(Entry e, w0.d_2 h)
                {
                    Log.d(logTag, "onValueSelected: " + e.f() + "," + e.c());
                    // X gets an SI prefix and Y gets fixed decimals. For example, x = 1500 with 1
                    // decimal shows "1.5k".
                    min.setText(p.xValue.name + " : " + SiFormatter.format(e.f(), p.xValue.decimals) + p.xValue.unit);
                    max.setText(p.yValue.name + " : " + SiFormatter.formatFixed(e.c(), p.yValue.decimals) + p.yValue.unit);
                }
            });

        } else
        {
            ll_value.setVisibility(View.GONE);
            min.setVisibility(View.GONE);
            max.setVisibility(View.GONE);
        }
    }

    /**
     * generic function to show a single series
     */
    public void showSingleSeries(Context context, Activity activity, ArrayList pair, LinePropery p)
    {
        // The x values here are powers of ten. Labels and the selected value show 10^x, and the
        // axis spans p.xMin to p.xMax.
        ArrayList dataSets = new ArrayList<>();
        /* prepare the screen color */
        int old_color = activity.getResources().getColor(R.color.chart_bg);
        final int new_color = ThemeUtils.invertColor(activity, old_color);

        /* title and sub title */
        title.setText(p.title);
        note.setText(p.note);
        sub.setText(p.subTitle);
        title.setVisibility(p.title.length() == 0 ? View.GONE : View.VISIBLE);
        note.setVisibility(p.note.length() == 0 ? View.GONE : View.VISIBLE);
        sub.setVisibility(p.subTitle.length() == 0 ? View.GONE : View.VISIBLE);

        ll_linechart_title.setBackgroundColor(new_color);
        ll_linechart_sub.setBackgroundColor(new_color);
        ll_value.setBackgroundColor(new_color);
        title.setBackgroundColor(new_color);
        note.setBackgroundColor(new_color);
        sub.setBackgroundColor(new_color);
        min.setBackgroundColor(new_color);
        max.setBackgroundColor(new_color);


        /* first series*/
        l_2 d_x = new l_2(pair, p.label);
        d_x.d0(ThemeUtils.invertColor(activity, Color.DKGRAY));
        dataSets.add(d_x);

        /* chart */
        k_2 data = new k_2(dataSets);
        chart.setData(data);
        chart.setBackgroundColor(new_color);
        chart.setDrawGridBackground(false);
        chart.invalidate();
        chart.setDrawBorders(true);
        chart.setBorderWidth(1);
        chart.setBorderColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        chart.getDescription().g(false);

        /* disable legend */
        if (p.showLegend == false) chart.getLegend().g(false);


        d_x.q0(2);
        d_x.b0(p.lineColor);  /* line color */
        d_x.e0(15);
        d_x.d0(ThemeUtils.invertColor(activity, Color.DKGRAY));
        d_x.c0(false);   /* disable the values on the chart */
        d_x.s0(p.lineColor);   /* point color */
        d_x.u0(3);
        if (p.showCircles == false)
        {
            d_x.v0(false);  /* keep the circle or disable */
        }

        /* disable right axis */
        chart.getAxisRight().g(false);

        g_2 lx = chart.getXAxis();
        lx.N(g_2.a_2.BOTTOM);   /* put X axis to the bottom */

        /* set custom formatter, the x value is a power of ten */
        lx.J(new e_2()
        {
            @Override
            public String b(float value)
            {
                // Exponent 3 with xDecimals 0 becomes ten(3) = 1000, which is shown as "1k".
                return SiFormatter.format(ten(value), p.xDecimals);
            }
        });

        /* set min max of X axis */
        lx.E(p.xMin);
        lx.D(p.xMax);
        // With xMin = -2 and xMax = 3 the count is 6, one for each integer exponent.
        lx.G(p.xMax - p.xMin + 1, true);  /* show one label for each x*/

        lx.h(ThemeUtils.invertColor(activity, Color.DKGRAY));
        chart.getAxisLeft().h(ThemeUtils.invertColor(activity, Color.DKGRAY));

        if (p.highlightEnabled == true)
        {
            d_x.l0(Color.RED);
            d_x.p0(1);
        } else
        {
            d_x.m0(false);
        }

        if (p.highlightEnabled == true)
        {
            min.setText(p.xValue.name + " : --- " + p.xValue.unit);
            max.setText(p.yValue.name + " : --- " + p.yValue.unit);
            min.setVisibility(View.VISIBLE);
            max.setVisibility(View.VISIBLE);
            ll_value.setVisibility(View.VISIBLE);
            chart.setOnChartValueSelectedListener(new z0.d_2()
            {
                @Override
                public void a()
                {
                    min.setText(p.xValue.name + " : --- " + p.xValue.unit);
                    max.setText(p.yValue.name + " : --- " + p.yValue.unit);
                }

                /**
                 * Called when a value has been selected inside the chart.
                 *
                 * @param e The selected Entry.
                 * @param h The corresponding highlight object that contains information
                 *          about the highlighted position such as dataSetIndex, ...
                 */
                @Override
                public void b(Entry e, w0.d_2 h)
                {
                    Log.d(logTag, "onValueSelected: " + e.f() + "," + e.c());
                    // The selected x is an exponent and is turned back into its value before
                    // formatting. For example, 2 becomes 100, shown as "100.00" with 2 decimals.
                    min.setText(p.xValue.name + " : " + SiFormatter.format(ten(e.f()), p.xValue.decimals) + p.xValue.unit);
                    max.setText(p.yValue.name + " : " + SiFormatter.formatFixed(e.c(), p.yValue.decimals) + p.yValue.unit);
                }
            });

        } else
        {
            ll_value.setVisibility(View.GONE);
            min.setVisibility(View.GONE);
            max.setVisibility(View.GONE);
        }
    }

    /* override to supply the X axis label text */
    public String formatLabel(float value)
    {
        // Overridden to supply X labels in showSeries. showSingleSeries uses its own formatter and
        // never calls this.
        return "";
    }

}
