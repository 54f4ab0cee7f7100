// Stand-in for MPAndroidChart's PieEntry (not served here): one slice, its value (as y) and its label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String mLabel;

    public PieEntry(float value, String label) { super(0, value); mLabel = label; }

    public String getLabel() { return mLabel; }
}
