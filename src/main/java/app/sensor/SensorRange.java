/*
 * Keeps a minimum and maximum used to scale charts, starting at 0 and 10 with hasData false until
 * one of fromValues, include or setRange sets it. fromValues builds a range from a list, include
 * only ever widens it, and setRange overwrites both ends; include and setRange return the same
 * object so calls can be chained.
 */
package app.sensor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A way to store current max-min so we can scale charts
 */

public class SensorRange implements Serializable {
    double min = 0;
    double max = 10;

    boolean hasData = false;

    public SensorRange() {

    }

    public static SensorRange fromValues(ArrayList<Double> data) {
        SensorRange result = new SensorRange();
        for (int i = 0; i < data.size(); i++) {
            double y = data.get(i);
            if (i == 0) {
                result.min = y;
                // The first value sets max to y + 1, e.g. {2.0} gives 2..3 and {2.0, 1.5} gives
                // 1.5..3; an empty list still returns hasData true with the defaults 0..10.
                result.max = y + 1;
            } else {
                if (y < result.min) result.min = y;
                if (y > result.max) result.max = y;
            }
        }
        result.hasData = true;
        return result;
    }

    public SensorRange include(double min, double max) {
        // Only widens, e.g. 0..10 after include(-2, 5) becomes -2..10.
        if (min < this.min) this.min = min;
        if (max > this.max) this.max = max;
        this.hasData = true;
        return this;
    }


    public float getMax() {
        // Both getters narrow the stored doubles to float.
        return (float) max;
    }

    public float getMin() {
        return (float) min;
    }

    public boolean isHasData() {
        return hasData;
    }

    public String describe() {
        return String.format(Locale.getDefault(), "min=%.4f, max=%.4f", min, max);
    }

    public SensorRange setRange(double  min, double max) {
        this.min = min;
        this.max = max;
        this.hasData = true;
        return this;
    }
}
