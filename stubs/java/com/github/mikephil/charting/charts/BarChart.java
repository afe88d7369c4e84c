// Stand-in for MPAndroidChart 2.x BarChart: one bar per x index and data set (sets side by side),
// with optional shadow bars and value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws a full-height bar in the set's shadow colour behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    /** Bars sit in the middle of equal slots, one slot per x index. */
    @Override
    protected float xPixel(float xIndex) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (xIndex + 0.5f) * c.width() / Math.max(1, mData.getXValCount());
    }

    @Override
    protected int xIndexAt(float x) {
        RectF c = mViewPortHandler.getContentRect();
        int count = Math.max(1, mData.getXValCount());
        return Math.max(0, Math.min(count - 1, (int) ((x - c.left) / c.width() * count)));
    }

    /** Bar of one data set at one x index: left and right edge. */
    private float[] barBounds(int setIndex, int xIndex) {
        RectF c = mViewPortHandler.getContentRect();
        int sets = mData.getDataSetCount();
        float slot = c.width() / Math.max(1, mData.getXValCount());
        float group = sets > 1 ? slot / (1f + mData.getGroupSpace() / sets) : slot;
        float sub = group / sets;
        BarDataSet set = mData.getDataSetByIndex(setIndex);
        float width = sub * (1f - set.getBarSpace());
        float left = xPixel(xIndex) - group / 2f + setIndex * sub + (sub - width) / 2f;
        return new float[]{left, left + width};
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            int visible = (int) Math.ceil(set.getYVals().size() * mPhaseX);
            for (int i = 0; i < visible; i++) {
                BarEntry e = set.getYVals().get(i);
                float[] bar = barBounds(s, e.getXIndex());
                if (mDrawBarShadow) {
                    mPaint.setColor(set.getBarShadowColor());
                    canvas.drawRect(bar[0], c.top, bar[1], c.bottom, mPaint);
                }
                float zero = yPixel(0f, set.getAxisDependency(), false);
                float y = yPixel(e.getVal(), set.getAxisDependency(), true);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(bar[0], Math.min(zero, y), bar[1], Math.max(zero, y), mPaint);
            }
        }
        // Value texts come from the base drawValues, 5dp above each value's point, negative bars
        // included, so a negative bar's text lands inside the bar; MPAndroidChart draws a negative
        // bar's value below it.
        drawValues(canvas);
    }

    @Override
    protected void drawHighlight(Canvas canvas, DataSet<?> set, Entry e, float x, float y) {
        BarDataSet barSet = (BarDataSet) set;
        float[] bar = barBounds(mData.getDataSets().indexOf(barSet), e.getXIndex());
        float zero = yPixel(0f, set.getAxisDependency(), false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setAlpha(barSet.getHighLightAlpha());
        canvas.drawRect(bar[0], Math.min(zero, y), bar[1], Math.max(zero, y), mPaint);
    }
}
