// Stand-in for MPAndroidChart's Highlight (not served here): which value of a chart is selected, by its index.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mX;

    public Highlight(float x) { mX = x; }

    public float getX() { return mX; }
}
