/*
 * Carries a playback speed multiplier that can travel in a Bundle or Intent as a Parcelable.
 */
package com.norritec.act_sensor_chart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Playback speed: the chart moves factor times as fast as at x1.
 */
public class SpeedData implements Parcelable {
    public int factor = 1;

    public SpeedData() {
    }

    public SpeedData(int factor) {
        this.factor = factor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only factor is written, and createFromParcel reads it back through the one-int
        // constructor, so both sides must change together.
        dest.writeInt(factor);
    }

    public static final Creator<SpeedData> CREATOR = new Creator<SpeedData>() {
        @Override
        public SpeedData createFromParcel(Parcel in) {
            return new SpeedData(in.readInt());
        }

        @Override
        public SpeedData[] newArray(int size) {
            return new SpeedData[size];
        }
    };
}
