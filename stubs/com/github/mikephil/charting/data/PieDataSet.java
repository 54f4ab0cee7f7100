// Stand-in for MPAndroidChart's PieDataSet (not served here): the slices of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) { super(entries, label); }

    /** The gap between slices, in degrees here. */
    public void setSliceSpace(float space) { mSliceSpace = space; }

    public float getSliceSpace() { return mSliceSpace; }
}
