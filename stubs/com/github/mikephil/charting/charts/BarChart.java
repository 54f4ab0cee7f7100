// Stand-in for MPAndroidChart's BarChart (not served here): keeps the data, draws plain bars, a tap selects one.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Bar i fills the middle 80% of the i-th of n equal columns, its height in proportion to the
 * largest value; the value label sits above it, the x label at the bottom. A tap anywhere in a
 * bar's column between the top label room and the base line selects that bar.
 */
public class BarChart extends Chart<BarData> {
    private final AxisBase mLeft = new AxisBase(), mRight = new AxisBase();
    private final XAxis mXAxis = new XAxis();
    private final RectF mRect = new RectF();
    private float mTop, mBottom, mColumn, mMax;

    public BarChart(Context context) { this(context, null); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public AxisBase getAxisLeft() { return mLeft; }

    public AxisBase getAxisRight() { return mRight; }

    public XAxis getXAxis() { return mXAxis; }

    /** The selected bar, or null. */
    public Highlight getHighlighted() { return mHighlight; }

    /** Looks only: bars always fill their columns. */
    public void setFitBars(boolean fit) {}

    /** Sets the layout of the bars; returns their count. */
    private int measureBars() {
        BarDataSet set = mData.getDataSet();
        int n = set.getEntryCount();
        mMax = 0;
        for (int i = 0; i < n; i++) mMax = Math.max(mMax, set.getEntryForIndex(i).getY());
        mTop = dp(set.getValueTextSize() + 4);
        mBottom = getHeight() - (mXAxis.isEnabled() ? dp(mXAxis.getTextSize() + 6) : 0);
        mColumn = getWidth() / (float) Math.max(n, 1);
        return n;
    }

    private void bar(int i) {
        float y = Math.max(0, mData.getDataSet().getEntryForIndex(i).getY());
        mRect.set(mColumn * (i + 0.1f), mMax > 0 ? mBottom - (mBottom - mTop) * y / mMax : mBottom, mColumn * (i + 0.9f), mBottom);
    }

    @Override
    int indexAt(float x, float y) {
        int n = measureBars();
        for (int i = 0; i < n && y >= mTop && y <= mBottom; i++) {
            bar(i);
            if (x >= mRect.left && x <= mRect.right) return i;
        }
        return -1;
    }

    @Override
    Entry entry(int i) { return mData.getDataSet().getEntryForIndex(i); }

    @Override
    void drawChart(Canvas c) {
        int n = measureBars();
        BarDataSet set = mData.getDataSet();
        int[] g = set.getGradientColor();
        Shader shader = g == null ? null : new LinearGradient(0, mTop, 0, mBottom, g[0], g[1], Shader.TileMode.CLAMP);
        IAxisValueFormatter f = mXAxis.getValueFormatter();
        for (int i = 0; i < n; i++) {
            bar(i);
            mPaint.setColor(set.getColor(i));
            mPaint.setShader(shader);
            c.drawRect(mRect, mPaint);
            mPaint.setShader(null);
            if (isHighlighted(i)) {
                mPaint.setColor(HIGHLIGHT);
                c.drawRect(mRect, mPaint);
            }
            if (set.isDrawValuesEnabled()) text(c, set.getValueText(i), mRect.centerX(), mRect.top - dp(3), set.getValueTextSize(), Color.BLACK);
            if (mXAxis.isEnabled() && f != null) text(c, f.getFormattedValue(entry(i).getX(), mXAxis), mRect.centerX(), getHeight() - dp(3), mXAxis.getTextSize(), Color.DKGRAY);
        }
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            mPaint.setStrokeWidth(dp(mXAxis.getGridLineWidth()));
            c.drawLine(0, mBottom, getWidth(), mBottom, mPaint);
        }
    }
}
