// Stand-in for MPAndroidChart 2.x RadarChart: a web of spokes (one per x label) with each
// RadarDataSet drawn as a closed polygon, plus x labels around and optional y labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

/**
 * Draws the web, then each set's polygon scaled against the largest value, then the x and y
 * labels. Unlike the library's RadarChart, it cannot be turned by touch.
 */
public class RadarChart extends Chart<RadarData> {

    /**
     * Always five rings and six y labels here; the library derives the rings from the y axis label
     * entries.
     */
    private static final int WEB_LEVELS = 5;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    private float[] point(float cx, float cy, float r, int index, int count) {
        double a = Math.toRadians(270f + 360f / count * index);
        return new float[]{cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r};
    }

    @Override
    protected void drawChart(Canvas canvas, float left, float top, float right, float bottom) {
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        int count = mData.getXValCount();
        if (count == 0) {
            return;
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - mTextPaint.getFontSpacing() - dp(10f));
        float max = 0f;
        for (RadarDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        max = Float.isNaN(mYAxis.getAxisMaxValue()) ? (max <= 0f ? 1f : max * (1f + mYAxis.getSpaceTop() / 100f))
                : mYAxis.getAxisMaxValue();

        // web: spokes and rings
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(Color.rgb(122, 122, 122));
        for (int i = 0; i < count; i++) {
            float[] p = point(cx, cy, radius, i, count);
            canvas.drawLine(cx, cy, p[0], p[1], mPaint);
        }
        for (int level = 1; level <= WEB_LEVELS; level++) {
            Path ring = new Path();
            for (int i = 0; i < count; i++) {
                float[] p = point(cx, cy, radius * level / WEB_LEVELS, i, count);
                if (i == 0) {
                    ring.moveTo(p[0], p[1]);
                } else {
                    ring.lineTo(p[0], p[1]);
                }
            }
            ring.close();
            canvas.drawPath(ring, mPaint);
        }

        // data polygons and values
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            RadarDataSet set = mData.getDataSetByIndex(s);
            Path shape = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float[] p = point(cx, cy, radius * Math.max(0f, e.getVal()) / max * mPhaseY, e.getXIndex(), count);
                if (first) {
                    shape.moveTo(p[0], p[1]);
                    first = false;
                } else {
                    shape.lineTo(p[0], p[1]);
                }
            }
            shape.close();
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                // The fill alpha is always 85 here; the library uses the data set's fill alpha,
                // which defaults to 85.
                mPaint.setAlpha(85);
                canvas.drawPath(shape, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(shape, mPaint);
            if (set.isDrawValuesEnabled()) {
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                for (Entry e : set.getYVals()) {
                    float[] p = point(cx, cy, radius * Math.max(0f, e.getVal()) / max * mPhaseY, e.getXIndex(), count);
                    canvas.drawText(formatValue(set, e.getVal(), e, s), p[0], p[1] - dp(5f), mTextPaint);
                }
            }
        }

        // x labels around the web, every skip + 1th
        if (mXAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            int step = Math.max(0, mXAxis.getLabelsToSkip()) + 1;
            for (int i = 0; i < count; i += step) {
                float[] p = point(cx, cy, radius + mTextPaint.getFontSpacing() / 2f + dp(5f), i, count);
                canvas.drawText(mData.getXVals().get(i), p[0], p[1] - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
            }
        }
        // y labels along the first spoke
        if (mYAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(mYAxis.getTextSize()));
            mTextPaint.setColor(mYAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            for (int level = 0; level <= WEB_LEVELS; level++) {
                float value = max * level / WEB_LEVELS;
                // Without a formatter the label is the value cut to a whole number; the library
                // falls back to a default formatter whose decimals follow the axis range.
                String text = mYAxis.getValueFormatter() != null
                        ? mYAxis.getValueFormatter().getFormattedValue(value, mYAxis) : String.valueOf((int) value);
                canvas.drawText(text, cx + dp(3f), cy - radius * level / WEB_LEVELS, mTextPaint);
            }
        }
    }
}
