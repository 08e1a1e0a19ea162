// Stand-in for the chart library, which no registry here serves (see README).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    /**
     * LineChart here never reads this.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Labels are not drawn here. */
    public void setTextColor(int color) {
    }
}
