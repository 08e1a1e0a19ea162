/*
 * Plots a scrolling line chart of acceleration samples. Each sample can add up to four raw traces
 * (x, y, z and magnitude), plus four smoothed traces when the filter is enabled. addSample appends
 * to a list that is trimmed to the number of samples that fit across the plot width. onDraw paints
 * the background, the labelled horizontal lines and then the traces, starting at startIndex.
 * Margins come from the measured glyph size of the configured font, and onSizeChanged rebuilds the
 * plot rectangle and vertical scale. setFilter must be called before the first draw, because
 * onDraw reads the filter on every frame.
 */
package com.norritec.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.norritec.data.FilterSetting;
import com.norritec.data.GSensorData;
import com.norritec.data.SettingData;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import java.util.ArrayList;

public class PlotGraph extends View {


    /**
     * Vertical range of the chart in sensor units; initLayout starts it at -10..10 and setRange
     * replaces it with rounded caller bounds.
     */
    float minValue, maxValue;
    /**
     * Sensor units per vertical pixel, set by updateScale from the range and plotRect height;
     * valueToPoint divides by it.
     */
    float valuePerPixel;
    /**
     * Number of equal intervals between labelled horizontal lines; 4 gives five lines.
     */
    int gridDivisions;
    /**
     * Drawing area inside the margins; its width decides how many samples fit and are kept.
     */
    Rect plotRect;
    /**
     * Left margin, sized for about four glyphs of tick label plus the rotated unit label beside
     * them.
     */
    int plotLeft;
    int marginTop;
    int marginRight;
    int marginBottom;
    /**
     * GSensorData samples, oldest first; the oldest sits at index 0 and is the one dropped when
     * the list is over its limit.
     */
    ArrayList samples;
    final String logTag = "PlotGraph";
    /**
     * Horizontal pixels between consecutive samples; raised to 8 on screens wider than 320 pixels.
     */
    float xStep = 5.0f;
    int charWidth = 16;
    int charHeight = 16;
    Context context;
    int screenWidth = 320;
    int screenHeight = 480;
    final int defaultLimit = 5;
    /**
     * Index of the first sample drawn; traces use samples startIndex to startIndex +
     * maxVisibleSamples - 1.
     */
    int startIndex;
    Myapp app;
    int textSize;
    FilterSetting filter;
    private int viewWidth;
    private int viewHeight;

    /**
     * At most one sample is removed per call, so after the plot shrinks the list only gets shorter
     * one sample per addition. Example: plot width 400 with xStep 8 allows 50 samples, so the 51st
     * addition drops the oldest.
     */
    public void addSample(GSensorData value) {
        int limit;

        samples.add(value);
        limit = maxVisibleSamples();
        if (samples.size() > limit) {
            samples.remove(0);
        }
    }

    public void clearSamples() {
        samples.clear();
    }

    /**
     * initLayout runs before the view has a size, so the plot rectangle built there is replaced
     * once onSizeChanged delivers the real dimensions.
     */
    public PlotGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.samples = new ArrayList<GSensorData>();
        // initLayout reads this field to reach the window service, so it must be assigned first.
        this.context = context;
        initLayout();
        Log.v(logTag, "constructor2 : " + plotLeft + "," + marginRight + "," + marginTop + "," + marginBottom);
    }

    /**
     * Measures one "N" at the resource font size and sets the margins as multiples of it. Example:
     * a 10 x 14 pixel glyph gives plotLeft 4*10+14 = 54, marginRight 20, marginTop 28 and
     * marginBottom 14.
     */
    public void initLayout() {
        Rect rect;
        Paint paint;
        DisplayMetrics dm;

        app = (Myapp) this.getContext().getApplicationContext();
        textSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        rect = new Rect();
        paint.getTextBounds("N", 0, 1, rect);
        charWidth = rect.right - rect.left;
        charHeight = rect.bottom - rect.top;
        Log.v(logTag, "Scaled char = " + charWidth + " x " + charHeight);

        dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Wider screens get more spacing per sample, which also lowers how many samples fit.
        if (screenWidth > 320) {
            xStep = 8.0f;
        }

        plotLeft = 4 * charWidth + charHeight;
        marginRight = 2 * charWidth;
        marginTop = 2 * charHeight;
        marginBottom = 1 * charHeight;


        minValue = -10.0f;
        maxValue = 10.0f;
        gridDivisions = 4;
        // Uses viewWidth and viewHeight as they stand; on the constructor's call both are still 0,
        // and onSizeChanged rebuilds the rectangle that drawing relies on.
        plotRect = new Rect(plotLeft, marginTop, viewWidth - marginRight, viewHeight - marginBottom);
        updateScale();
    }

    /**
     * Counts pixels up from plotRect.bottom, so larger values sit higher on screen. Only the y of
     * the returned point is meaningful; callers compute x themselves. Example: range -10..10 over
     * 200 pixels gives 0.1 per pixel, so 2.5 maps to 125 pixels above the bottom. Values outside
     * the range land outside plotRect, because nothing is clipped here.
     */
    public Point valueToPoint(double y) {
        int dy, ypos;

        dy = (int) (((y - minValue) / valuePerPixel));
        ypos = (plotRect.bottom - dy);
        return new Point(0, ypos);
    }

    /**
     * Truncated quotient, e.g. a 405-pixel width at xStep 8 gives 50 samples.
     */
    public int maxVisibleSamples() {
        return (int) (plotRect.width() / xStep);
    }

    /**
     * Each enabled channel becomes a polyline of 5-pixel, half-transparent strokes, with sample i
     * at plotRect.left + i*xStep. The first visible sample only seeds the previous point, and each
     * later sample draws one segment back to it.
     */
    public void drawRawData(Canvas canvas) {
        int nSamples, i;
        double value;
        int x = 0, y = 0, prev_x = 0, prev_y = 0;
        Point point;
        SettingData setting = app.settingData;
        Paint paint = new Paint();

        if (setting.xEnabled) {
            paint.setColor(Color.RED);
            // setARGB replaces the colour just set; alpha 127 lets overlapping traces show through
            // each other.
            paint.setARGB(127, 255, 0, 0);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();
            for (i = 0; i < nSamples; i++) {
                // Indexes past the end of the list are skipped, so a short list draws a partial
                // trace from the left edge.
                if (startIndex + i < samples.size()) {
                    value = ((GSensorData) samples.get(startIndex + i)).x;
                    point = valueToPoint(value);
                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }

            }
        }

        if (setting.yEnabled) {
            paint.setColor(Color.GREEN);
            paint.setARGB(127, 0, 255, 0);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();
            for (i = 0; i < nSamples; i++) {
                if (startIndex + i < samples.size()) {
                    value = ((GSensorData) samples.get(startIndex + i)).y;
                    point = valueToPoint(value);
                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }
            }
        }


        if (setting.zEnabled) {
            paint.setColor(Color.BLUE);
            paint.setARGB(127, 0, 0, 255);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();
            for (i = 0; i < nSamples; i++) {
                if (startIndex + i < samples.size()) {
                    value = ((GSensorData) samples.get(startIndex + i)).z;
                    point = valueToPoint(value);
                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }
            }
        }


        if (setting.vEnabled) {
            paint.setColor(Color.MAGENTA);
            paint.setARGB(127, 255, 0, 255);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();
            for (i = 0; i < nSamples; i++) {
                if (startIndex + i < samples.size()) {
                    GSensorData v = (GSensorData) samples.get(startIndex + i);
                    // Magnitude is capped at maxValue so spikes stay on the top boundary instead
                    // of leaving the plot.
                    value = v.computeMagnitude();
                    if (value > maxValue) {
                        value = maxValue;
                    } else {
                        value = v.computeMagnitude();
                    }
                    point = valueToPoint(value);
                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }

            }
        }
    }

    /**
     * Uses the same polyline scheme as drawRawData, in darker colours. Filter type 0 selects the
     * avg fields of each sample and any other type selects the ema fields.
     */
    public void drawFilteredData(Canvas canvas) {
        int nSamples, i;
        double value;
        GSensorData v;
        int x = 0, y = 0, prev_x = 0, prev_y = 0;
        Point point;
        SettingData setting = app.settingData;
        Paint paint = new Paint();

        if (setting.avgXEnabled) {
            paint.setColor(Color.rgb(128, 0, 0));
            paint.setARGB(127, 80, 0, 0);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();

            for (i = 0; i < nSamples; i++) {
                if (startIndex + i < samples.size()) {
                    v = (GSensorData) samples.get(startIndex + i);
                    if (filter.type == 0) {
                        point = valueToPoint(v.avgX);
                    } else {
                        point = valueToPoint(v.emaX);
                    }

                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }
            }
        }

        if (setting.avgYEnabled) {
            paint.setColor(Color.rgb(0, 128, 0));
            paint.setARGB(127, 0, 80, 0);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();
            for (i = 0; i < nSamples; i++) {
                if (startIndex + i < samples.size()) {
                    v = (GSensorData) samples.get(startIndex + i);
                    if (filter.type == 0) {
                        point = valueToPoint(v.avgY);
                    } else {
                        point = valueToPoint(v.emaY);
                    }
                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }

            }
        }


        if (setting.avgZEnabled) {
            paint.setColor(Color.rgb(0, 0, 128));
            paint.setARGB(127, 0, 0, 80);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();
            for (i = 0; i < nSamples; i++) {
                if (startIndex + i < samples.size()) {
                    v = (GSensorData) samples.get(startIndex + i);
                    if (filter.type == 0) {
                        point = valueToPoint(v.avgZ);
                    } else {
                        point = valueToPoint(v.emaZ);
                    }
                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }
            }
        }


        if (setting.avgVEnabled) {
            paint.setColor(Color.rgb(128, 0, 128));
            paint.setARGB(127, 80, 0, 80);
            paint.setStrokeWidth(5);
            nSamples = maxVisibleSamples();
            for (i = 0; i < nSamples; i++) {
                if (startIndex + i < samples.size()) {
                    v = (GSensorData) samples.get(startIndex + i);
                    if (filter.type == 0) {
                        value = v.avgMagnitude;
                    } else {
                        value = v.emaMagnitude;
                    }

                    // Filtered magnitude is capped at the top of the range, just like the raw
                    // magnitude.
                    if (value > maxValue) {
                        value = maxValue;
                    }
                    point = valueToPoint(value);
                    if (i == 0) {
                        prev_x = (int) (plotRect.left + i * xStep);
                        prev_y = point.y;
                    } else {
                        x = (int) (plotRect.left + i * xStep);
                        y = point.y;
                        canvas.drawLine(prev_x, prev_y, x, y, paint);
                        prev_x = x;
                        prev_y = y;
                    }
                }
            }
        }
    }

    /**
     * Must rerun whenever the range or plotRect height changes. Example: 20 units over 200 pixels
     * gives 0.1 units per pixel.
     */
    public void updateScale() {
        valuePerPixel = (maxValue - minValue) / plotRect.height();
    }

    /**
     * Each bound is shifted by 0.5 and cast to int, which truncates toward zero. Example: max 7.3
     * becomes 7, max 7.6 becomes 8, and min -7.3 becomes -7.
     */
    public void setRange(float min, float max) {
        minValue = (float) (int) (min - 0.5);
        maxValue = (float) (int) (max + 0.5);
        updateScale();
    }

    /**
     * Fills the whole view, erasing the previous frame before anything else is drawn.
     */
    public void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

    }

    public void drawGrid(Canvas canvas) {


    }

    /**
     * Draws the left border, then gridDivisions+1 horizontal lines at equal value steps, each
     * labelled right-aligned half a glyph left of the plot. It then draws the right border and a
     * rotated unit label. Example: range -10..10 with 4 divisions puts lines at -10, -5, 0, 5 and
     * 10.
     */
    public void drawAxes(Canvas canvas) {
        String s;
        int divisions, i;
        float value, yStep;
        Point point;
        Rect rect = new Rect(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom);
        Paint paint;
        paint = new Paint();
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom, paint);

        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);

        divisions = gridDivisions;
        yStep = (maxValue - minValue) / divisions;
        for (i = 0; i <= gridDivisions; i++) {
            value = minValue + i * yStep;
            point = valueToPoint(value);

            // Labels are rounded to whole numbers, so fractional steps such as 2.5 show rounded.
            s = String.format("%.0f", value);
            canvas.drawText(s, (int) (plotRect.left - charWidth * 0.5), point.y, paint);
            canvas.drawLine(plotRect.left, point.y, plotRect.right, point.y, paint);
        }

        canvas.drawLine(plotRect.right, plotRect.top, plotRect.right, plotRect.bottom, paint);

        // The unit label is centred vertically on the zero line; if zero is out of range, the
        // label lands outside the plot.
        point = valueToPoint(0);

        //for vertical string
        paint.setTextAlign(Paint.Align.CENTER);
        // save and restore limit the rotation to the label, so later drawing is unaffected.
        canvas.save();
        canvas.rotate(-90f, (float) (charHeight * 1.5), point.y);
        canvas.drawText("m/s\u00B2", (float) (charHeight * 1.5), point.y, paint);
        canvas.restore();


    }

    /**
     * Axes are drawn before the traces so the data lines lie over the grid lines.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);

        drawAxes(canvas);
        drawGrid(canvas);

        drawRawData(canvas);
        // drawFilteredData also reads filter.type, so both calls need a filter set through
        // setFilter.
        if (filter.enabled) {
            drawFilteredData(canvas);
        }


    }

    /**
     * Margins stay as computed in initLayout; only the rectangle and scale follow the new size. A
     * narrower plot lowers maxVisibleSamples, and later addSample calls trim the list toward the
     * new limit.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        Log.v(logTag, "sizechange=" + w + " x " + h);
        //recompute layout if view size change
        plotRect = new Rect(plotLeft, marginTop, viewWidth - marginRight, viewHeight - marginBottom);
        updateScale();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only the reference is stored, so changes to enabled or type on that object take effect at
     * the next draw.
     */
    public void setFilter(FilterSetting new_filter) {
        filter = new_filter;
    }

    /**
     * Values at or beyond the list size leave the plot empty, because the draw loops skip missing
     * indexes.
     */
    public void setStartIndex(int index) {
        startIndex = index;

    }
}
