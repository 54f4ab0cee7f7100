// Stand-in for MPAndroidChart's BarDataSet (not served here): the bars of a bar chart, plain or with a top-to-bottom gradient.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private int[] mGradient;

    public BarDataSet(List<BarEntry> entries, String label) { super(entries, label); }

    public void setGradientColor(int startColor, int endColor) { mGradient = new int[] {startColor, endColor}; }

    /** {start, end}, or null for the plain colours. */
    public int[] getGradientColor() { return mGradient; }
}
