/*
 * Wraps a LineChart and the title, unit and reading views around it, and fills them from a
 * LinePropery. showSeries draws either one series (when y and z are both null) or three
 * fixed-colour series, labels the x axis through the overridable formatLabel and bounds it by the
 * first and last x entry. showSingleSeries draws one series whose x values are base-ten exponents,
 * labelled as SI-prefixed powers of ten. Both tint every wrapped view with one inverted background
 * colour, and when p.showReadings is set they install a selection listener that writes the touched
 * point into the min and max views.
 */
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

import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.formatter.ValueFormatter;

/* Main panel of linechart. Wraps all related UI objects into one class */
public class ChartPanel
{
    /**
     * Tag for the debug log line written each time a chart point is selected.
     */
    final String logTag = "gsensor";

    Activity activity;

    /* chart handler */
    LineChart chart;

    /* view */
    TextView title, sub, note;
    /**
     * ll_value is the row holding the min and max readings; it is shown or hidden together with
     * them.
     */
    LinearLayout ll_linechart_title, ll_linechart_sub, ll_value;
    /**
     * Going by the code, min shows the selected point's x reading and max its y reading, or a
     * "---" placeholder while nothing is selected.
     */
    TextView min, max;

    /**
     * Only stores the given views; both show methods call methods on every one of them, so none
     * may be null. The ll_rpm argument becomes ll_value.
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
     * Returns 10 raised to power as a float, e.g. ten(3) = 1000 and ten(-2) = 0.01;
     * showSingleSeries uses it to turn exponent x values back into linear values for axis labels
     * and readings.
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
        // Kept in a field here; showSingleSeries does not set it.
        this.activity = activity;
        ArrayList dataSets = new ArrayList<>();
        boolean single_series = false;
        // Single mode needs both y and z null; if only one of them is null, the three-series path
        // below still runs with that null list.
        if (y == null && z == null) single_series = true;
        /* prepare the screen color */
        int old_color = activity.getResources().getColor(R.color.chart_bg);
        // The chart and every header view get this same colour, R.color.chart_bg passed through
        // ThemeUtils.invertColor, so the panel reads as one block.
        final int new_color = ThemeUtils.invertColor(activity, old_color);

        /* title and sub title */
        title.setText(p.title);
        // note carries the x unit text and sub the y unit text.
        note.setText(p.xUnit);
        sub.setText(p.yUnit);
        // An empty title or unit string hides its view with GONE, so it takes no space in the
        // layout.
        title.setVisibility(p.title.length() == 0 ? View.GONE : View.VISIBLE);
        note.setVisibility(p.xUnit.length() == 0 ? View.GONE : View.VISIBLE);
        sub.setVisibility(p.yUnit.length() == 0 ? View.GONE : View.VISIBLE);

        // The reading row and its two views are tinted even when readings are off, so the colour
        // is already right if a later call shows them.
        ll_linechart_title.setBackgroundColor(new_color);
        ll_linechart_sub.setBackgroundColor(new_color);
        ll_value.setBackgroundColor(new_color);
        title.setBackgroundColor(new_color);
        note.setBackgroundColor(new_color);
        sub.setBackgroundColor(new_color);
        min.setBackgroundColor(new_color);
        max.setBackgroundColor(new_color);

        // All series share p.label, so a visible legend gives them the same name.
        LineDataSet d_x = new LineDataSet(x, p.label);
        d_x.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        /* first series*/
        dataSets.add(d_x);

        /*second, third series */
        LineDataSet d_y = null;
        LineDataSet d_z = null;
        // Three-series path: y and z get their own data sets, added after x so they sit at indexes
        // 1 and 2 in the chart data.
        if (single_series == false)
        {
            d_y = new LineDataSet(y, p.label);
            d_y.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            dataSets.add(d_y);
            d_z = new LineDataSet(z, p.label);
            d_z.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            dataSets.add(d_z);
        }

        // Without readings, the horizontal highlight line of the x series is turned off.
        if (p.showReadings == false)
        {
            d_x.setDrawHorizontalHighlightIndicator(false);
        }

        /* chart */
        LineData data = new LineData(dataSets);
        // LineData holds these same data set objects, so the styling applied further below through
        // d_x, d_y and d_z still reaches what the chart draws.
        chart.setData(data);

        chart.setBackgroundColor(new_color);
        chart.setDrawGridBackground(false);

        chart.invalidate();
        chart.setDrawBorders(true);
        chart.setBorderWidth(1);
        chart.setBorderColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        // Hides the built-in description label. The legend on the next line is only ever switched
        // off in this class, so once a call hides it, later calls on the same chart leave it
        // hidden.
        chart.getDescription().setEnabled(false);
        /* disable legend */
        if (p.showLegend == false) chart.getLegend().setEnabled(false);

        // One series takes its line and point colour from p.lineColor; three series use fixed
        // resource colours instead.
        if (single_series == true)
        {
            d_x.setLineWidth(2);
            d_x.setColor(p.lineColor);  /* line color */
            d_x.setCircleRadius(15);
            d_x.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
            d_x.setDrawValues(false);   /* disable the values on the chart */
            d_x.setCircleHoleColor(p.lineColor);   /* point color */
            d_x.setCircleHoleRadius(5);
            d_x.setFillColor(p.lineColor);   /* inner point */
        } else
        {
            // Colours map by index to the series: x blue, y light green, z red.
            int[] color_line = new int[]{activity.getResources().getColor(R.color.blue), activity.getResources().getColor(R.color.light_green), activity.getResources().getColor(R.color.red)};    /* line color */
            LineDataSet[] ds_array = new LineDataSet[]{d_x, d_y, d_z};
            // Styles the three sets alike, differing only in colour; circles are dropped inside
            // the loop when p.drawCircles is false.
            for (int i = 0; i < 3; i++)
            {
                ds_array[i].setLineWidth(2);
                ds_array[i].setColor(color_line[i]);  /* line color */
                ds_array[i].setCircleRadius(15);
                ds_array[i].setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
                ds_array[i].setDrawValues(false);   /* disable the values on the chart */
                ds_array[i].setCircleHoleColor(color_line[i]);   /* point color */
                ds_array[i].setCircleHoleRadius(5);
                ds_array[i].setFillColor(color_line[i]);   /* inner point */
                if (p.drawCircles == false)
                {
                    ds_array[i].setDrawCircles(false);
                }
            }
        }
        // Covers the single-series case, which the loop above does not reach.
        if (p.drawCircles == false)
        {
            d_x.setDrawCircles(false);  /* keep the circle or disable */
        }

        /* disable right axis */
        chart.getAxisRight().setEnabled(false);

        // X axis at the bottom, with label text tinted like the border so it stays readable on
        // new_color.
        XAxis lx = chart.getXAxis();
        lx.setPosition(XAxis.XAxisPosition.BOTTOM);
        lx.setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        chart.getAxisLeft().setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        // Labels come from formatLabel, which returns an empty string unless a subclass overrides
        // it, so by default the x axis shows no label text.
        lx.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                return formatLabel(value);
            }
        });

        /* set min max of X axis */
        if (x.size() != 0)
        {
            // The axis spans from the first to the last entry's x, which assumes x is ascending;
            // e.g. entries at x = 0..99 give a 0 to 99 axis. An empty x list leaves both bounds to
            // the chart.
            float f = ((Entry) x.get(0)).getX();
            lx.setAxisMinimum(f);
            f = ((Entry) x.get(x.size() - 1)).getX();
            lx.setAxisMaximum(f);
        }
        // Asks for about five labels; false lets the chart choose the positions instead of forcing
        // exactly five.
        lx.setLabelCount(5, false);

        if (p.showReadings == true)
        {
            // Only the x series gets a red highlight of width 1; y and z keep the chart's default
            // highlight.
            d_x.setHighlightColor(Color.RED);
            d_x.setHighlightLineWidth(1);
        } else
        {
            d_x.setDrawHorizontalHighlightIndicator(false);
        }

        if (p.showReadings == true)
        {
            // "---" stays in the value row until a point is selected. onNothingSelected puts the
            // placeholder back.
            min.setText(p.xAxisProp.name + " : --- " + p.xAxisProp.unit);
            max.setText(p.yAxisProp.name + " : --- " + p.yAxisProp.unit);
            min.setVisibility(View.VISIBLE);
            max.setVisibility(View.VISIBLE);
            ll_value.setVisibility(View.VISIBLE);
            // Each call replaces the previous listener, and the new one captures this call's p, so
            // readings use the most recent properties.
            chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener()
            {
                @Override
                public void onNothingSelected()
                {
                    min.setText(p.xAxisProp.name + " : --- " + p.xAxisProp.unit);
                    max.setText(p.yAxisProp.name + " : --- " + p.yAxisProp.unit);
                }

                /**
                 * Called when a value has been selected inside the chart.
                 *
                 * @param e The selected Entry.
                 * @param h The corresponding highlight object that contains information
                 *          about the highlighted position such as dataSetIndex, ...
                 */
                @Override
                public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h)
                {
                    Log.d(logTag, "onValueSelected: " + e.getX() + "," + e.getY());
                    // x goes through SI scaling, e.g. 1500 with 1 decimal gives "1.5k", while y
                    // keeps plain fixed decimals; the unit follows the number with no space.
                    min.setText(p.xAxisProp.name + " : " + SiFormatter.format(e.getX(), p.xAxisProp.decimals) + p.xAxisProp.unit);
                    max.setText(p.yAxisProp.name + " : " + SiFormatter.formatFixed(e.getY(), p.yAxisProp.decimals) + p.yAxisProp.unit);
                }
            });

        } else
        {
            // No readings: the whole value row and both views are hidden.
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
        // Mirrors the header, colour and reading setup of showSeries for one series, but its x
        // values are exponents, so the axis range, labels and readings all differ; it does not
        // store activity.
        ArrayList dataSets = new ArrayList<>();
        /* prepare the screen color */
        int old_color = activity.getResources().getColor(R.color.chart_bg);
        final int new_color = ThemeUtils.invertColor(activity, old_color);

        /* title and sub title */
        title.setText(p.title);
        note.setText(p.xUnit);
        sub.setText(p.yUnit);
        title.setVisibility(p.title.length() == 0 ? View.GONE : View.VISIBLE);
        note.setVisibility(p.xUnit.length() == 0 ? View.GONE : View.VISIBLE);
        sub.setVisibility(p.yUnit.length() == 0 ? View.GONE : View.VISIBLE);

        ll_linechart_title.setBackgroundColor(new_color);
        ll_linechart_sub.setBackgroundColor(new_color);
        ll_value.setBackgroundColor(new_color);
        title.setBackgroundColor(new_color);
        note.setBackgroundColor(new_color);
        sub.setBackgroundColor(new_color);
        min.setBackgroundColor(new_color);
        max.setBackgroundColor(new_color);


        /* first series*/
        LineDataSet d_x = new LineDataSet(pair, p.label);
        d_x.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        dataSets.add(d_x);

        /* chart */
        LineData data = new LineData(dataSets);
        // setData replaces whatever a previous call on this chart drew.
        chart.setData(data);
        chart.setBackgroundColor(new_color);
        chart.setDrawGridBackground(false);
        chart.invalidate();
        chart.setDrawBorders(true);
        chart.setBorderWidth(1);
        chart.setBorderColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        chart.getDescription().setEnabled(false);

        /* disable legend */
        if (p.showLegend == false) chart.getLegend().setEnabled(false);


        // Styled like the single case of showSeries, except the point hole radius is 3 instead of
        // 5 and no fill colour is set.
        d_x.setLineWidth(2);
        d_x.setColor(p.lineColor);  /* line color */
        d_x.setCircleRadius(15);
        d_x.setCircleColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        d_x.setDrawValues(false);   /* disable the values on the chart */
        d_x.setCircleHoleColor(p.lineColor);   /* point color */
        d_x.setCircleHoleRadius(3);
        if (p.drawCircles == false)
        {
            d_x.setDrawCircles(false);  /* keep the circle or disable */
        }

        /* disable right axis */
        chart.getAxisRight().setEnabled(false);

        XAxis lx = chart.getXAxis();
        lx.setPosition(XAxis.XAxisPosition.BOTTOM);   /* put X axis to the bottom */

        /* set custom formatter, the x value is a power of ten */
        lx.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // Axis value v is shown as the SI form of 10^v, e.g. v = 3 with 0 decimals gives
                // "1k" and v = 6 gives "1M".
                return SiFormatter.format(ten(value), p.xDecimals);
            }
        });

        /* set min max of X axis */
        lx.setAxisMinimum(p.xMin);
        lx.setAxisMaximum(p.xMax);
        // A forced count of xMax − xMin + 1 puts one label on every integer exponent; e.g. xMin 0
        // and xMax 3 give four labels reading 1, 10, 100 and 1k with 0 decimals.
        lx.setLabelCount(p.xMax - p.xMin + 1, true);  /* show one label for each x*/

        lx.setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));
        chart.getAxisLeft().setTextColor(ThemeUtils.invertColor(activity, Color.DKGRAY));

        if (p.showReadings == true)
        {
            d_x.setHighlightColor(Color.RED);
            d_x.setHighlightLineWidth(1);
        } else
        {
            d_x.setDrawHorizontalHighlightIndicator(false);
        }

        if (p.showReadings == true)
        {
            min.setText(p.xAxisProp.name + " : --- " + p.xAxisProp.unit);
            max.setText(p.yAxisProp.name + " : --- " + p.yAxisProp.unit);
            min.setVisibility(View.VISIBLE);
            max.setVisibility(View.VISIBLE);
            ll_value.setVisibility(View.VISIBLE);
            chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener()
            {
                @Override
                public void onNothingSelected()
                {
                    min.setText(p.xAxisProp.name + " : --- " + p.xAxisProp.unit);
                    max.setText(p.yAxisProp.name + " : --- " + p.yAxisProp.unit);
                }

                /**
                 * Called when a value has been selected inside the chart.
                 *
                 * @param e The selected Entry.
                 * @param h The corresponding highlight object that contains information
                 *          about the highlighted position such as dataSetIndex, ...
                 */
                @Override
                public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h)
                {
                    Log.d(logTag, "onValueSelected: " + e.getX() + "," + e.getY());
                    // The selected x is an exponent, so ten converts it first; e.g. x = 2.5 with 1
                    // decimal reads "316.2" before the unit.
                    min.setText(p.xAxisProp.name + " : " + SiFormatter.format(ten(e.getX()), p.xAxisProp.decimals) + p.xAxisProp.unit);
                    max.setText(p.yAxisProp.name + " : " + SiFormatter.formatFixed(e.getY(), p.yAxisProp.decimals) + p.yAxisProp.unit);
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
        // Default gives an empty label for every value; visible x labels in showSeries depend on a
        // subclass overriding this.
        return "";
    }

}
