// Stand-in for MPAndroidChart's BarData (not served here): what a bar chart shows, one data set.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet mSet;

    public BarData(BarDataSet set) { mSet = set; }

    public BarDataSet getDataSet() { return mSet; }
}
