// Stand-in for MPAndroidChart's BarEntry (not served here): one bar, x its position, y its height.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) { super(x, y); }
}
