// Stand-in for MPAndroidChart's AxisBase (not served here): an axis that can be switched off; the charts draw no y axis.
package com.github.mikephil.charting.components;

public class AxisBase {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    /** Looks only: bars always start at 0. */
    public void setAxisMinimum(float min) {}
}
