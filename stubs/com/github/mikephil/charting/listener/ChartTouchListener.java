// Stand-in for MPAndroidChart's ChartTouchListener (not served here): a chart's touch handler, remembering the last value a tap selected.
package com.github.mikephil.charting.listener;

import android.view.View;

import com.github.mikephil.charting.highlight.Highlight;

public abstract class ChartTouchListener implements View.OnTouchListener {
    /** Selected by the last tap; a tap on it again deselects it. */
    protected Highlight mLastHighlighted;

    public void setLastHighlighted(Highlight high) { mLastHighlighted = high; }
}
