// Stand-in for MPAndroidChart 2.x LineChart: draws each LineDataSet as a (straight or smoothed)
// line with optional area fill, circles and value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineRadarDataSet;

import java.util.List;

/**
 * Draws the line sets inside the content area of BarLineChartBase, revealing entries from left to
 * right as mPhaseX grows.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            int visible = (int) Math.ceil(entries.size() * mPhaseX);
            if (visible == 0) {
                continue;
            }
            Path line = new Path();
            float prevX = 0f;
            float prevY = 0f;
            for (int i = 0; i < visible; i++) {
                Entry e = entries.get(i);
                float x = xPixel(e.getXIndex());
                float y = yPixel(e.getVal(), set.getAxisDependency(), true);
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.isDrawCubicEnabled()) {
                    // Both control points sit halfway between the two points here, so the set's
                    // cubic intensity is ignored; the library bends the curve by that intensity.
                    float midX = (prevX + x) / 2f;
                    line.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(prevX, c.bottom);
                fill.lineTo(xPixel(entries.get(0).getXIndex()), c.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                // The fill alpha is always 85 here; the library takes it from the data set's fill
                // alpha, which defaults to 85.
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, mPaint);

            float radius = dp(set.getCircleSize());
            if (radius > 0f) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < visible; i++) {
                    Entry e = entries.get(i);
                    float x = xPixel(e.getXIndex());
                    float y = yPixel(e.getVal(), set.getAxisDependency(), true);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(x, y, radius / 2f, mPaint);
                    }
                }
            }
        }
        drawValues(canvas);
    }

    @Override
    protected void drawHighlight(Canvas canvas, DataSet<?> set, Entry e, float x, float y) {
        LineRadarDataSet<?> lineSet = (LineRadarDataSet<?>) set;
        RectF c = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setPathEffect(lineSet.getDashPathEffectHighlight());
        if (lineSet.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(x, c.top, x, c.bottom, mPaint);
        }
        if (lineSet.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
        mPaint.setPathEffect(null);
    }
}
