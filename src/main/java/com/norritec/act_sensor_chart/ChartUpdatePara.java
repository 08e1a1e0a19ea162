/*
 * Holds the playback settings shared between the chart activity and its background task: the
 * update interval, samples added per update, window size and total sample count. It can travel in
 * a Bundle as a Parcelable.
 */
package com.norritec.act_sensor_chart;

import android.os.Parcel;
import android.os.Parcelable;

public class ChartUpdatePara implements Parcelable
{
    final  String logTag = "gsensor";
    /**
     * The defaults mean one sample is added every 20 ms, unless a caller changes these public
     * fields.
     */
    public int updateMs = 20;        //how often to update chart value, default 20ms
    public int updateSize = 1;       //how number of data values to add on every chart update, default = 1;
    public int windowSize;           //left/right datapoints slide in/out
    public int totalSize;            //total size of chartlist

    public ChartUpdatePara(int wsize, int tsize)
    {
        windowSize = wsize;
        totalSize = tsize;
    }

    public String describe()
    {
        return "chart update ms=" + updateMs + ", size=" + updateSize;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(updateMs);
        parcel.writeInt(updateSize);
        parcel.writeInt(windowSize);
        parcel.writeInt(totalSize);
    }

    public static final Parcelable.Creator<ChartUpdatePara> CREATOR = new Parcelable.Creator<ChartUpdatePara>()
    {
        public ChartUpdatePara createFromParcel(Parcel in)
        {
            return new ChartUpdatePara(in);
        }

        public ChartUpdatePara[] newArray(int size)
        {
            return new ChartUpdatePara[size];
        }
    };

    /**
     * Rebuilds an instance from a Parcel for CREATOR, reading the four ints in the order
     * writeToParcel wrote them.
     */
    public ChartUpdatePara(Parcel in)
    {
        updateMs = in.readInt();
        updateSize = in.readInt();
        windowSize = in.readInt();
        totalSize = in.readInt();
    }
}
