/*
 * Holds one accelerometer sample with its magnitude, plus a smoothed simple-average copy and a
 * smoothed exponential-average copy of each axis and the magnitude. The static filter methods work
 * on an ordered list of samples and write the averages into the sample objects in place. Each
 * result is derived from the previous sample's stored averages. For that reason, filterLatest must
 * be called once after each sample is appended, while filterAll recomputes the whole list from the
 * start. All thirteen float and long fields travel through Parcel in a fixed order.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @brief  data class for gsensor linechart
 */
public class GSensorData implements Parcelable {
    public float x;
    public float y;
    public float z;
    public long timestamp;
    /**
     * For example, x=3, y=4, z=0 gives a magnitude of 5.
     */
    public float magnitude ; // square root of (x2 + y2 + z2)
    /**
     * These stay 0 until a filter method fills them in.
     */
    public float avgX, avgY, avgZ, avgMagnitude;
    public float emaX, emaY, emaZ, emaMagnitude;

    public GSensorData(long timestamp, float x, float y, float z) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.magnitude = (float) computeMagnitude().doubleValue();
        avgX = avgY = avgZ  = avgMagnitude = 0.0f;
        emaX = emaY = emaZ  = emaMagnitude = 0.0f;
    }

    public GSensorData() {
        this.timestamp = 0;
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
        this.magnitude = 0.0f;
        avgX = avgY = avgZ  = avgMagnitude = 0.0f;
        emaX = emaY = emaZ  = emaMagnitude = 0.0f;
    }

    /**
     * Recomputes the magnitude but leaves the avg and ema fields as they were. A filter call is
     * needed to refresh them, and it returns this object so calls can be chained.
     */
    public GSensorData setValues(long timestamp, float x, float y, float z) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.magnitude = (float) computeMagnitude().doubleValue();
        return this;
    }

    public Double computeMagnitude() {

        // The squares are computed in float before sqrt widens the sum to double. The result is
        // boxed as a Double.
        return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is x, y, z, timestamp, magnitude, then the four avg values and the four
        // ema values. The Parcel constructor reads them in the same sequence.
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(z);
        dest.writeLong(timestamp);
        dest.writeFloat(magnitude);
        dest.writeFloat(avgX);
        dest.writeFloat(avgY);
        dest.writeFloat(avgZ);
        dest.writeFloat(avgMagnitude);
        dest.writeFloat(emaX);
        dest.writeFloat(emaY);
        dest.writeFloat(emaZ);
        dest.writeFloat(emaMagnitude);
    }

    public static final Creator<GSensorData> CREATOR = new Creator<GSensorData>() {
        @Override
        public GSensorData createFromParcel(Parcel in) {
            return new GSensorData(in);
        }

        @Override
        public GSensorData[] newArray(int size) {
            return new GSensorData[size];
        }
    };

    public GSensorData(Parcel in)
    {
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
        timestamp = in.readLong();
        magnitude = in.readFloat();
        avgX = in.readFloat();
        avgY = in.readFloat();
        avgZ = in.readFloat();
        avgMagnitude = in.readFloat();
        emaX = in.readFloat();
        emaY = in.readFloat();
        emaZ = in.readFloat();
        emaMagnitude = in.readFloat();
    }


    /**
     * @brief Filter the latest reading with the Simple moving average (SMA) and the Exponential moving average (EMA)
     * @param mAccelReading
     */
    public static void filterLatest(FilterSetting filterSetting, ArrayList<GSensorData> mAccelReading) {
        smaLatest(filterSetting, mAccelReading);
        emaLatest(filterSetting, mAccelReading);
    }

    /**
     * @brief Filter all readings with the Simple moving average (SMA) and the Exponential moving average (EMA)
     * @param mAccelReading
     */
    public static void filterAll(FilterSetting filterSetting, ArrayList<GSensorData> mAccelReading) {
        smaAll(filterSetting, mAccelReading);
        emaAll(filterSetting, mAccelReading);
    }

    /**
     * @brief filter the latest Exponential weighted average
     */
    public static void emaLatest(FilterSetting filterSetting, ArrayList<GSensorData> mAccelReading) {
        int total = mAccelReading.size();
        int period = filterSetting.period;
        int latest_index = total - 1;

        if (total == 0) {
            return;
        }

        // The first sample seeds the exponential average with its raw values, so the series starts
        // at the reading instead of at 0.
        if (total == 1)      // first element. ema = reading
        {
            GSensorData o = mAccelReading.get(0);
            o.emaX = o.x;
            o.emaY = o.y;
            o.emaZ = o.z;
            o.emaMagnitude = o.magnitude;
            mAccelReading.set(latest_index, o);
            return;
        }


        // With period 4, alpha = 2/5 = 0.4. For a previous emaX of 10 and a new x of 20, emaX =
        // 0.4*20 + 0.6*10 = 14. A larger period gives a smaller alpha and a slower response.
        double alpha = 2.0 / (period + 1);

        GSensorData current_reading = mAccelReading.get(latest_index);
        GSensorData previous_reading = mAccelReading.get(latest_index-1);

        // modify ema 
        current_reading.emaX = (float) (current_reading.x * alpha + previous_reading.emaX * (1-alpha));
        current_reading.emaY = (float) (current_reading.y * alpha + previous_reading.emaY * (1-alpha));
        current_reading.emaZ = (float) (current_reading.z * alpha + previous_reading.emaZ * (1-alpha));
        current_reading.emaMagnitude = (float) (current_reading.magnitude * alpha + previous_reading.emaMagnitude * (1-alpha));

        // The object was already modified in place. set stores the same reference at the same
        // index.
        mAccelReading.set(latest_index, current_reading);

    }


    /**
     * This applies the same recurrence as emaLatest to every index in order, so element i always
     * uses the freshly computed ema of element i-1.
     */
    public static void emaAll(FilterSetting filterSetting, ArrayList<GSensorData> mAccelReading) {
        int total = mAccelReading.size();
        int period = filterSetting.period;

        if (total == 0) {
            return;
        }

        for (int i = 0; i < mAccelReading.size(); i++) {
            // The test is true only for i == 0, which seeds the chain from the first reading.
            if (i+1 == 1)       // first element. ema = reading
            {
                GSensorData o = mAccelReading.get(0);
                o.emaX = o.x;
                o.emaY = o.y;
                o.emaZ = o.z;
                o.emaMagnitude = o.magnitude;
                mAccelReading.set(i, o);
            } else {
                double alpha = 2.0 / (filterSetting.period + 1);

                GSensorData current_reading = mAccelReading.get(i);
                GSensorData previous_reading = mAccelReading.get(i-1);

                // modify ema
                current_reading.emaX = (float) (current_reading.x * alpha + previous_reading.emaX * (1-alpha));
                current_reading.emaY = (float) (current_reading.y * alpha + previous_reading.emaY * (1-alpha));
                current_reading.emaZ = (float) (current_reading.z * alpha + previous_reading.emaZ * (1-alpha));
                current_reading.emaMagnitude = (float) (current_reading.magnitude * alpha + previous_reading.emaMagnitude * (1-alpha));

                mAccelReading.set(i, current_reading);
            }

        }
    }

    /**
     * @brief filter the latest Simple moving average
     * @param filterSetting
     * @param mAccelReading
     */
    public static void smaLatest(FilterSetting filterSetting, ArrayList<GSensorData> mAccelReading) {
        int total = mAccelReading.size();
        int period = filterSetting.period;
        int latest_index = total - 1;

        if (total == 0) {
            return;
        }

        // if total < period+1, use simple average only
        //
        if (total < period + 1) {
            double sumX = 0, sumY = 0, sumZ = 0, sumM = 0;
            //Last reading update the sma result
            for (int i = total - period; i < total; i++) {
                GSensorData o;
                if (i < 0) {
                    o = mAccelReading.get(0);
                } else {
                    o = mAccelReading.get(i);
                }
                sumX += o.x;
                sumY += o.y;
                sumZ += o.z;
                sumM += o.magnitude;
            }

            // update latest reading
            GSensorData o = mAccelReading.get(latest_index);
            o.avgX = (float) (sumX/period);
            o.avgY = (float) (sumY/period);
            o.avgZ = (float) (sumZ/period);
            o.avgMagnitude = (float) (sumM/period);
            mAccelReading.set(latest_index, o);

            return;
        }

        GSensorData current_reading = mAccelReading.get(latest_index);
        GSensorData previous_reading = mAccelReading.get(latest_index - 1);
        // Running update: the new average equals the previous average plus (newest − the sample
        // period places back) / period. With period 4, a previous avgX of 2, a newest x of 6 and
        // an oldest x of 2, the result is 2 + (6−2)/4 = 3. This is correct only if the previous
        // element's avg already covered its own window.
        current_reading.avgX = (float) (previous_reading.avgX + (mAccelReading.get(latest_index).x - mAccelReading.get(latest_index - period).x) / (double) period);
        current_reading.avgY = (float) (previous_reading.avgY + (mAccelReading.get(latest_index).y - mAccelReading.get(latest_index - period).y) / (double) period);
        current_reading.avgZ = (float) (previous_reading.avgZ + (mAccelReading.get(latest_index).z - mAccelReading.get(latest_index - period).z) / (double) period);
        current_reading.avgMagnitude = (float) (previous_reading.avgMagnitude + (mAccelReading.get(latest_index).magnitude - mAccelReading.get(latest_index - period).magnitude) / (double) period);
        mAccelReading.set(latest_index, current_reading);
        return;
    }

    /**
     * @brief filter all values of simple moving average
     * @param filterSetting
     * @param mAccelReading
     */
    public static void smaAll(FilterSetting filterSetting, ArrayList<GSensorData> mAccelReading) {
        int total = mAccelReading.size();
        int period = filterSetting.period;

        if (total == 0) {
            return;
        }

        for (int i = 0; i < mAccelReading.size(); i++) {
            //idx start from 1 and index start from 0
            if (i + 1 < period + 1) {
                double sumX = 0, sumY = 0, sumZ = 0, sumM = 0;
                //Last reading update the sma result
                for (int j = (i + 1) - period; j < (i + 1); j++) {
                    GSensorData o;
                    if (j < 0) {
                        o = mAccelReading.get(0);
                    } else {
                        o = mAccelReading.get(j);
                    }
                    sumX += o.x;
                    sumY += o.y;
                    sumZ += o.z;
                    sumM += o.magnitude;
                }

                // update latest reading
                GSensorData o = mAccelReading.get(i);
                o.avgX = (float) (sumX/period);
                o.avgY = (float) (sumY/period);
                o.avgZ = (float) (sumZ/period);
                o.avgMagnitude = (float) (sumM/period);

                mAccelReading.set(i, o);

                continue;
            }

            // From i = period onward, the running update drops sample i−period and adds sample i.
            // At i = period it starts from the exact average of r0 through r(period−1), so the
            // result is the average of r1 through r(period).
            GSensorData current_reading = mAccelReading.get(i);
            GSensorData previous_reading = mAccelReading.get(i - 1);
            current_reading.avgX = (float) (previous_reading.avgX + (mAccelReading.get(i).x - mAccelReading.get(i - period).x) / (double) period);
            current_reading.avgY = (float) (previous_reading.avgY + (mAccelReading.get(i).y - mAccelReading.get(i - period).y) / (double) period);
            current_reading.avgZ = (float) (previous_reading.avgZ + (mAccelReading.get(i).z - mAccelReading.get(i - period).z) / (double) period);
            current_reading.avgMagnitude = (float) (previous_reading.avgMagnitude + (mAccelReading.get(i).magnitude - mAccelReading.get(i - period).magnitude) / (double) period);
            mAccelReading.set(i, current_reading);
        }

    }
}
