/*
 * Describes one chart axis and can be passed through a Parcel, for example inside LinePropery.
 */
package com.norritec.chart_common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An axis of a chart's readings: its name, its unit and the decimals of its values.
 */
public class Aaxis_Prop implements Parcelable {
    public String name;
    public String unit;
    public int decimals;

    public Aaxis_Prop(String name, String unit, int decimals) {
        this.name = name;
        this.unit = unit;
        this.decimals = decimals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match what createFromParcel reads: name, unit, then decimals.
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeInt(decimals);
    }

    public static final Creator<Aaxis_Prop> CREATOR = new Creator<Aaxis_Prop>() {
        @Override
        public Aaxis_Prop createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the two readString calls fill name and
            // unit in that order.
            return new Aaxis_Prop(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public Aaxis_Prop[] newArray(int size) {
            return new Aaxis_Prop[size];
        }
    };
}
