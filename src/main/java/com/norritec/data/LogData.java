/*
 * Holds one log entry: an epoch-millisecond timestamp, a label, a type, a duration in seconds and
 * a step count. It turns these into display strings and a fourteen-digit datetime text. The
 * timestamp is kept as a double and cast to long before every date conversion. Instances move
 * between Android components as a Parcelable, and writeToParcel and the Parcel constructor use the
 * same field order.
 */
package com.norritec.data;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.myapp.Myapp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util.DateUtils;
import app.util.DateFormatUtils;

public class LogData implements Parcelable {
    public long rowId = -1;
    public double timeMillis = 0;
    public String datetime = "";    // datetime in YYYYMMDDHHMMSS
    public String  label = "";
    public int logType = 0;
    public int durationSec = 0;
    public long stepCount = 0;

    public LogData (long rowId, double timeMillis, String label, int logType) {
        this.rowId = rowId;
        this.timeMillis = timeMillis;
        // timeMillis must be assigned before this call because formatDatetime reads it, so the
        // stored text matches the constructor's timestamp.
        this.datetime = formatDatetime();
        this.label = label;
        this.logType = logType;
    }

    /**
     * The activity's Application is cast to Myapp and passed with the context so the date is
     * formatted for the user's locale.
     */
    public String formatTime( Context context, Activity activity ) {
        Myapp myapp = (Myapp) activity.getApplication( );
        return DateFormatUtils.formatDateForLocale(context, myapp, (long )timeMillis);
    }

    /**
     * Returns Calendar's zero-based month in the default time zone, so January is 0.
     */
    public int getMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) timeMillis);
        return c.get(Calendar.MONTH);
    }

    public String getDateString() {
        return DateFormatUtils.formatDateTime((long) timeMillis);
    }

    public String getDateLabel( Context context, Activity activity ) {
        return DateFormatUtils.formatDate((long) timeMillis);
    }

    public int getYear() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) timeMillis);
        return c.get(Calendar.YEAR);
    }

    /**
     * Gives year, month, day, hour, minute and second as fourteen digits, in the default time
     * zone, matching the layout noted on the datetime field.
     */
    public String formatDatetime() {
        SimpleDateFormat DateFormat8 = new SimpleDateFormat("yyyyMMddHHmmss");
        return DateFormat8.format((long) timeMillis);
    }

    /**
     * Splits the seconds into hours, minutes and seconds: 3725 seconds gives 1, 2 and 5, formatted
     * as 1:02:05. Hours are not capped, so 90000 seconds gives 25:00:00.
     */
    public String formatDuration() {
        int hours = durationSec / 3600;
        int minutes = (durationSec - (hours*3600)) / 60;
        int seconds = durationSec - (hours*3600) - (minutes*60);
        return String.format(Locale.getDefault(),"%d:%02d:%02d", hours, minutes, seconds);
    }

    public String formatStepCount() {
        return String.format(Locale.getDefault(),"%d", stepCount);
    }

    /**
     * Only timeMillis changes here; the datetime field keeps whatever text it held before.
     */
    public void setTimeMillis(String datetime ) {
        long t = DateUtils.parseTimestamp(datetime);
        timeMillis = (double) t ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LogData() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries values without names, so this order must match the Parcel constructor
        // exactly.
        dest.writeLong(rowId);
        dest.writeDouble(timeMillis);
        dest.writeString(datetime);
        dest.writeString(label);
        dest.writeInt(logType);
        dest.writeInt(durationSec);
        dest.writeLong(stepCount);
    }

    public static final Parcelable.Creator<LogData> CREATOR
            = new Parcelable.Creator<LogData>() {
        public LogData createFromParcel(Parcel in) {
            return new LogData(in);
        }

        public LogData[] newArray(int size) {
            return new LogData[size];
        }
    };


    public LogData(Parcel in) {
        rowId = in.readLong();
        timeMillis = in.readDouble();
        datetime = in.readString();
        label = in.readString();
        logType = in.readInt();
        durationSec = in.readInt();
        stepCount = in.readLong();
    }
}
