// Stand-in for the chart library, which no registry here serves (see README).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    /**
     * Ignored; no labels are drawn.
     */
    public void setPosition(XAxisPosition position) {
    }
}
