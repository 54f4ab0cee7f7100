// Stand-in for MPAndroidChart's chart base (not served here): keeps the data and the highlight and turns a tap into a selection.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

abstract class Chart<D> extends View {
    /** Drawn over a highlighted bar or slice. */
    static final int HIGHLIGHT = 0x66000000;

    D mData;
    Highlight mHighlight;
    final Legend mLegend = new Legend();
    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description mDescription = new Description();
    private final Tap mTouch = new Tap();
    private OnChartValueSelectedListener mListener;

    Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText.setTextAlign(Paint.Align.CENTER);
        setOnTouchListener(mTouch);
    }

    /** Keeps the highlight: a value that stays selected across a reload deselects on the next tap. */
    public void setData(D data) { mData = data; invalidate(); }

    public D getData() { return mData; }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }

    public ChartTouchListener getOnTouchListener() { return mTouch; }

    /** Draws h as selected (null: nothing); tells no listener. */
    public void highlightValue(Highlight h) { mHighlight = h; invalidate(); }

    /** The index of the value drawn at (x, y), or -1; the same geometry as drawChart. */
    abstract int indexAt(float x, float y);

    abstract Entry entry(int i);

    abstract void drawChart(Canvas c);

    @Override
    protected void onDraw(Canvas c) {
        if (mData != null && getWidth() > 0 && getHeight() > 0) drawChart(c);
    }

    boolean isHighlighted(int i) { return mHighlight != null && mHighlight.getX() == i; }

    float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    /** Draws s centred on x with its baseline at y; returns its width. */
    float text(Canvas c, String s, float x, float y, float sizeDp, int color) {
        mText.setTextSize(dp(sizeDp));
        mText.setColor(color);
        c.drawText(s, x, y, mText);
        return mText.measureText(s);
    }

    /** A tap selects the value under it, or deselects it when the last tap selected it; a tap beside every value does nothing. */
    private class Tap extends ChartTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int i = ev.getActionMasked() != MotionEvent.ACTION_UP || mData == null ? -1 : indexAt(ev.getX(), ev.getY());
            if (i < 0) return true;
            if (mLastHighlighted != null && mLastHighlighted.getX() == i) {
                mLastHighlighted = null;
                highlightValue(null);
                if (mListener != null) mListener.onNothingSelected();
            } else {
                mLastHighlighted = new Highlight(i);
                highlightValue(mLastHighlighted);
                if (mListener != null) mListener.onValueSelected(entry(i), mLastHighlighted);
            }
            return true;
        }
    }
}
