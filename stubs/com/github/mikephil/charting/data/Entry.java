// Stand-in for MPAndroidChart's Entry (not served here): one x/y value of a chart.
package com.github.mikephil.charting.data;

public class Entry {
    private final float mX, mY;

    Entry(float x, float y) { mX = x; mY = y; }

    public float getX() { return mX; }

    public float getY() { return mY; }
}
