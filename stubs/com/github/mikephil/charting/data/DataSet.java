// Stand-in for MPAndroidChart's DataSet (not served here): the entries of one series, their colours and value labels.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Collections;
import java.util.List;

public class DataSet<T extends Entry> {
    private final List<T> mEntries;
    private List<Integer> mColors = Collections.singletonList(0xFF5B9BD5);
    private IValueFormatter mFormatter;
    private float mValueTextSize = 10f;
    private boolean mDrawValues = true;

    /** The label names the series in a legend; the charts here label entries instead, so it is not kept. */
    DataSet(List<T> entries, String label) { mEntries = entries; }

    public int getEntryCount() { return mEntries.size(); }

    public T getEntryForIndex(int i) { return mEntries.get(i); }

    public void setColors(List<Integer> colors) { mColors = colors; }

    /** Colours repeat when there are more entries than colours. */
    public int getColor(int i) { return mColors.get(i % mColors.size()); }

    public void setValueFormatter(IValueFormatter f) { mFormatter = f; }

    /** The label of entry i's value, through the value formatter when one is set. */
    public String getValueText(int i) {
        T e = mEntries.get(i);
        return mFormatter == null ? String.valueOf(e.getY()) : mFormatter.getFormattedValue(e.getY(), e, 0, null);
    }

    /** In dp. */
    public void setValueTextSize(float size) { mValueTextSize = size; }

    public float getValueTextSize() { return mValueTextSize; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }
}
