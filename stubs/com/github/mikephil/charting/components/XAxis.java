// Stand-in for MPAndroidChart's XAxis (not served here): the bar labels under a bar chart and its base line.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTH_SIDED }

    private IAxisValueFormatter mFormatter;
    private float mTextSize = 10f, mGridLineWidth = 1f;
    private int mGridColor = 0xFF888888;

    /** Without a formatter the bars get no labels. */
    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }

    public IAxisValueFormatter getValueFormatter() { return mFormatter; }

    /** In dp. */
    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }

    public void setGridColor(int color) { mGridColor = color; }

    public int getGridColor() { return mGridColor; }

    /** In dp. */
    public void setGridLineWidth(float width) { mGridLineWidth = width; }

    public float getGridLineWidth() { return mGridLineWidth; }

    /** Looks only: every bar gets its label. */
    public void setLabelCount(int count) {}

    /** Looks only: labels are drawn under the bars. */
    public void setPosition(XAxisPosition pos) {}
}
