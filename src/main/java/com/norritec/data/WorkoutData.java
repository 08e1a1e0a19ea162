/*
 * Records one workout event (start, pause or end) with its millisecond time and the ids of its
 * workout and log. The type can be set from the enum or from an integer code. The object is passed
 * as a Parcelable that stores the type by its enum ordinal.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkoutData implements Parcelable {
    public enum WorkoutType { TYPE_START, TYPE_PAUSE, TYPE_END } ;

    public long workoutId = -1;
    public long logId = -1;
    public long timeMillis = 0;
    public WorkoutType type;

    public void setTimeAndCode(long timeMillis, int code) {
        this.timeMillis = timeMillis;

        // Codes 0, 1 and 2 follow the enum's declaration order, so they equal the ordinals written
        // by writeToParcel. Any other code, such as -1 or 3, becomes TYPE_START.
        switch(code) {
            case 0:
                type = WorkoutType.TYPE_START;
                break;
            case 1:
                type = WorkoutType.TYPE_PAUSE;
                break;
            case 2:
                type = WorkoutType.TYPE_END;
                break;
            default:
                type = WorkoutType.TYPE_START;
                break;
        }
    }

    public void setTimeAndType(long timeMillis, WorkoutType type) {
        this.timeMillis = timeMillis;
        this.type = type;
    }

    public long getTimeMillis()
    {
        return timeMillis;
    }

    public WorkoutType getType()
    {
        return type;
    }

    /**
     * A new instance defaults to TYPE_START, so type is set before writeToParcel reads its
     * ordinal.
     */
    public WorkoutData() {
        type = WorkoutType.TYPE_START;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(workoutId);
        dest.writeLong(logId);
        dest.writeLong(timeMillis);
        // The type is stored by ordinal, so reordering the WorkoutType constants changes what
        // existing parcels mean and breaks the switch in the Parcel constructor.
        dest.writeInt(type.ordinal());
    }

    public static final Creator<WorkoutData> CREATOR = new Creator<WorkoutData>() {
        @Override
        public WorkoutData createFromParcel(Parcel in) {
            return new WorkoutData(in);
        }

        @Override
        public WorkoutData[] newArray(int size) {
            return new WorkoutData[size];
        }
    };

    public WorkoutData(Parcel in) {
        workoutId = in.readLong();
        logId = in.readLong();
        timeMillis = in.readLong();
        // Maps the stored ordinal back to the enum using the order written by writeToParcel.
        switch (in.readInt()) {
            case 0:
                type = WorkoutType.TYPE_START;
                break;
            case 1:
                type = WorkoutType.TYPE_PAUSE;
                break;
            case 2:
                type = WorkoutType.TYPE_END;
                break;
        }
    }
}
