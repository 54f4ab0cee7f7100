// Stand-in for MPAndroidChart's PieChart (not served here): keeps the data, draws plain slices, a tap selects one.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieData;

/**
 * The pie is centred in the view, its radius half the shorter side less 4dp; slices run clockwise
 * from 12 o'clock, each sweeping its share of 360 degrees. A tap on the ring between the hole and
 * the rim selects the slice under it. The legend, when enabled, lists the slices in the middle.
 */
public class PieChart extends Chart<PieData> {
    private int mHoleColor = Color.WHITE, mCircleColor = Color.WHITE, mCircleAlpha = 100, mLabelColor = Color.WHITE, mCenterColor = Color.BLACK;
    private float mHoleRadius = 50, mCircleRadius = 55, mLabelSize = 13, mCenterSize = 12;
    private boolean mDrawLabels = true;
    private CharSequence mCenterText = "";
    private final RectF mOval = new RectF();
    private float mCx, mCy, mR, mTotal;

    public PieChart(Context context) { this(context, null); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Looks only: the pie does not turn. */
    public void setRotationEnabled(boolean enabled) {}

    /** Looks only: values are shown as the data set formats them. */
    public void setUsePercentValues(boolean enabled) {}

    public void setHoleColor(int color) { mHoleColor = color; }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public void setTransparentCircleAlpha(int alpha) { mCircleAlpha = alpha; }

    public void setTransparentCircleColor(int color) { mCircleColor = color; }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) { mCircleRadius = percent; }

    public void setDrawEntryLabels(boolean enabled) { mDrawLabels = enabled; }

    /** In dp. */
    public void setEntryLabelTextSize(float size) { mLabelSize = size; }

    public void setEntryLabelColor(int color) { mLabelColor = color; }

    public void setCenterText(CharSequence text) { mCenterText = text == null ? "" : text; invalidate(); }

    /** In dp. */
    public void setCenterTextSize(float size) { mCenterSize = size; }

    public void setCenterTextColor(int color) { mCenterColor = color; }

    /** Sets the centre, radius and total of the pie; returns the slice count. */
    private int measurePie() {
        PieDataSet set = mData.getDataSet();
        int n = set.getEntryCount();
        mTotal = 0;
        for (int i = 0; i < n; i++) mTotal += Math.max(0, set.getEntryForIndex(i).getY());
        mCx = getWidth() / 2f;
        mCy = getHeight() / 2f;
        mR = Math.min(mCx, mCy) - dp(4);
        return mTotal > 0 ? n : 0;
    }

    private float sweep(int i) { return Math.max(0, entry(i).getY()) / mTotal * 360; }

    @Override
    int indexAt(float x, float y) {
        int n = measurePie();
        double d = Math.hypot(x - mCx, y - mCy);
        if (d > mR || d < mR * mHoleRadius / 100) return -1;
        // Degrees clockwise from 12 o'clock (screen y grows downwards).
        double a = (Math.toDegrees(Math.atan2(y - mCy, x - mCx)) + 450) % 360;
        for (int i = 0; i < n; i++) {
            a -= sweep(i);
            if (a < 0) return i;
        }
        return -1;
    }

    @Override
    Entry entry(int i) { return mData.getDataSet().getEntryForIndex(i); }

    @Override
    void drawChart(Canvas c) {
        int n = measurePie();
        PieDataSet set = mData.getDataSet();
        mOval.set(mCx - mR, mCy - mR, mCx + mR, mCy + mR);
        float start = 270;
        for (int i = 0; i < n; i++) {
            float sweep = sweep(i), gap = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
            mPaint.setColor(set.getColor(i));
            c.drawArc(mOval, start + gap / 2, sweep - gap, true, mPaint);
            if (isHighlighted(i)) {
                mPaint.setColor(HIGHLIGHT);
                c.drawArc(mOval, start + gap / 2, sweep - gap, true, mPaint);
            }
            start += sweep;
        }
        mPaint.setColor(mCircleColor);
        mPaint.setAlpha(mCircleAlpha);
        c.drawCircle(mCx, mCy, mR * mCircleRadius / 100, mPaint);
        mPaint.setColor(mHoleColor);
        c.drawCircle(mCx, mCy, mR * mHoleRadius / 100, mPaint);
        // Labels and values in the middle of each slice's ring.
        float ring = mR * (1 + mHoleRadius / 100) / 2, line = dp(14);
        start = 270;
        for (int i = 0; i < n; i++) {
            double mid = Math.toRadians(start + sweep(i) / 2);
            float x = mCx + ring * (float) Math.cos(mid), y = mCy + ring * (float) Math.sin(mid);
            if (mDrawLabels) text(c, set.getEntryForIndex(i).getLabel(), x, y, mLabelSize, mLabelColor);
            if (set.isDrawValuesEnabled()) text(c, set.getValueText(i), x, y + dp(set.getValueTextSize()), set.getValueTextSize(), mLabelColor);
            start += sweep(i);
        }
        float y = mCy - n * line / 2 + line * 0.75f;
        for (int i = 0; mLegend.isEnabled() && i < n; i++, y += line) {
            float half = text(c, set.getEntryForIndex(i).getLabel(), mCx + dp(6), y, 11, Color.DKGRAY) / 2;
            mPaint.setColor(set.getColor(i));
            c.drawCircle(mCx - half - dp(1), y - dp(4), dp(4), mPaint);
        }
        if (mCenterText.length() > 0) text(c, mCenterText.toString(), mCx, mCy + dp(mCenterSize) / 3, mCenterSize, mCenterColor);
    }
}
