/*
 * Holds one accelerometer sample linked to a log row by logId, with three axis readings and a
 * millisecond timestamp. It gives the vector magnitude, a datetime text and a one-line debug
 * string. It moves between components as a Parcelable.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class SensorData implements Parcelable {
    public long rowId = -1;
    public long logId = -1;
    public double accelX = 0;
    public double accelY = 0;
    public double accelZ = 0;
    public double timeMillis = 0;

    /**
     * Euclidean length of the acceleration vector: readings of 3, 4 and 0 give 5.
     */
    public double getMagnitude( ) {
        return Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
    }

    public String getDatetime() {
        // The double timestamp is cast to long, dropping any fraction of a millisecond, and is
        // formatted in the default time zone.
        SimpleDateFormat DateFormat8 = new SimpleDateFormat("yyyyMMddHHmmss");
        return DateFormat8.format((long) timeMillis);
    }

    /**
     * Yields text such as id=7,log_id=2,datetime= followed by the fourteen-digit timestamp.
     */
    public String toLogString() {
        String s = "";
        s += "id=" + rowId + ",";
        s += "log_id=" + logId  + ",";
        s += "datetime=" + getDatetime();
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SensorData () {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor below, which reads the two longs and then
        // the four doubles.
        dest.writeLong(rowId);
        dest.writeLong(logId);
        dest.writeDouble(accelX);
        dest.writeDouble(accelY);
        dest.writeDouble(accelZ);
        dest.writeDouble(timeMillis);
    }

    public static final Parcelable.Creator<SensorData> CREATOR
            = new Parcelable.Creator<SensorData>() {
        public SensorData createFromParcel(Parcel in) {
            return new SensorData(in);
        }

        public SensorData[] newArray(int size) {
            return new SensorData[size];
        }
    };


    public SensorData(Parcel in) {
        rowId = in.readLong();
        logId = in.readLong();
        accelX = in.readDouble();
        accelY = in.readDouble();
        accelZ = in.readDouble();
        timeMillis = in.readDouble();
    }
}
