/*
 * Holds the drawing options of a line chart and flattens them into a Parcel so they can move
 * between screens. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order, the two nested axis objects included.
 */
package com.norritec.chart_common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a line chart is drawn: its texts, which parts show, its colour and axes. x and y units
 * show under and above the chart; xMin, xMax and xDecimals serve the power-of-ten x axis.
 */
public class LinePropery implements Parcelable {
    public String title = "";
    public String label = "";
    public String xUnit = "";
    public String yUnit = "";
    public boolean showLegend;
    public boolean showValues;
    public boolean showData;
    public boolean showXAxisUnit;
    public boolean drawCircles;
    public boolean showReadings;
    public int lineColor;
    public int mode;
    public int xMin, xMax, xDecimals;
    /**
     * Both axes default to an empty name and unit with 1 decimal, so a chart built with the
     * no-argument constructor never sees null axis objects.
     */
    public Aaxis_Prop xAxisProp = new Aaxis_Prop("", "", 1);
    public Aaxis_Prop yAxisProp = new Aaxis_Prop("", "", 1);

    public LinePropery() {
    }

    protected LinePropery(Parcel in) {
        title = in.readString();
        label = in.readString();
        xUnit = in.readString();
        yUnit = in.readString();
        // The six flags travel as one boolean array. Its length and element order must match the
        // array built in writeToParcel.
        boolean[] b = new boolean[6];
        in.readBooleanArray(b);
        showLegend = b[0];
        showValues = b[1];
        showData = b[2];
        showXAxisUnit = b[3];
        drawCircles = b[4];
        showReadings = b[5];
        lineColor = in.readInt();
        mode = in.readInt();
        xMin = in.readInt();
        xMax = in.readInt();
        xDecimals = in.readInt();
        // The axes are read through Aaxis_Prop's creator rather than readParcelable, matching the
        // inline writeToParcel calls below; no class name is stored for them.
        xAxisProp = Aaxis_Prop.CREATOR.createFromParcel(in);
        yAxisProp = Aaxis_Prop.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(label);
        dest.writeString(xUnit);
        dest.writeString(yUnit);
        dest.writeBooleanArray(new boolean[]{showLegend, showValues, showData, showXAxisUnit, drawCircles, showReadings});
        dest.writeInt(lineColor);
        dest.writeInt(mode);
        dest.writeInt(xMin);
        dest.writeInt(xMax);
        dest.writeInt(xDecimals);
        xAxisProp.writeToParcel(dest, flags);
        yAxisProp.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinePropery> CREATOR = new Creator<LinePropery>() {
        @Override
        public LinePropery createFromParcel(Parcel in) {
            return new LinePropery(in);
        }

        @Override
        public LinePropery[] newArray(int size) {
            return new LinePropery[size];
        }
    };
}
