// Stand-in for MPAndroidChart's PieData (not served here): what a pie chart shows, one data set.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet mSet;

    public PieData(PieDataSet set) { mSet = set; }

    public PieDataSet getDataSet() { return mSet; }
}
