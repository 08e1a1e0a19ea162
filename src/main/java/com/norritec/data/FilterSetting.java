/*
 * Holds the smoothing choice for sensor readings: whether filtering is on, a simple (MA) or
 * exponential (EMA) average, and the window period. It can be compared field by field, turned into
 * a one-line text built from string resources, and sent between components as a Parcelable.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gsensor_debug.R;

public class FilterSetting implements Parcelable {
    public int type = 0;                // 0 = MA   1 = EMA
    public int period = 4;
    public boolean enabled = false;

    /**
     * These are instance fields, not constants. is_moving_average compares type against MA_TYPE,
     * so every type other than 0 counts as EMA.
     */
    public int MA_TYPE = 0;
    public int EMA_TYPE = 1;


    public FilterSetting(boolean enabled, int type, int period) {
        this.enabled = enabled;
        this.type = type;
        this.period = period;
    }

    /**
     * @brief Check whether setting equal to each other
     */
    public boolean equals(FilterSetting setting) {
        if (this.enabled != setting.enabled) {
            return false;
        }

        if (this.type!=setting.type) {
            return false;
        }

        if (this.period!=setting.period) {
            return false;
        }

        return true;
    }



    /**
     * The result is the "filter" string, " : ", the enable or disable string, ", ", then "MA ," or
     * "EMA ,", then the period. For example, an enabled EMA with period 4 gives "<filter> :
     * <enable>, EMA ,4".
     */
    public String describe(Context context) {
        String s = "";          // complete string
        s = context.getString(R.string.filter) + " : ";
        String s1 = (enabled) ? context.getString(R.string.enable) : context.getString(R.string.disable);
        s1 += ", ";
        s += s1;
        String s2 = (is_moving_average()) ? "MA" : "EMA";
        s2 += " ,";
        s += s2;
        String s3 = period + "";
        s += s3;
        return s;
    }

    public boolean is_moving_average() {
        return (type == MA_TYPE);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(period);
        // The boolean is written as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte)(enabled?1:0));
    }

    public static final Creator<FilterSetting> CREATOR = new Creator<FilterSetting>() {
        @Override
        public FilterSetting createFromParcel(Parcel in) {
            return new FilterSetting(in);
        }

        @Override
        public FilterSetting[] newArray(int size) {
            return new FilterSetting[size];
        }
    };

    /**
     * Fields are read in the order writeToParcel writes them: type, period, then the enabled byte.
     */
    public FilterSetting(Parcel in)
    {
        type = in.readInt();
        period = in.readInt();
        enabled = (in.readByte()!=0);
    }


}
