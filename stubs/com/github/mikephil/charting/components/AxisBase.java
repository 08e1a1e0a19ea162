// Stand-in for the chart library, which no registry here serves (see README).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * An axis with an optional fixed minimum and maximum; unset ends follow the data.
 */
public abstract class AxisBase extends ComponentBase {
    private Float minimum, maximum;

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public boolean isAxisMinimumSet() {
        return minimum != null;
    }

    public boolean isAxisMaximumSet() {
        return maximum != null;
    }

    /**
     * An unset end gives 0 here, whereas MPAndroidChart returns the end it computed from the data.
     */
    public float getAxisMinimum() {
        return minimum == null ? 0 : minimum;
    }

    public float getAxisMaximum() {
        return maximum == null ? 0 : maximum;
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }
}
