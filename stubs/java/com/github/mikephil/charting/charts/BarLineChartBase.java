// Stand-in for MPAndroidChart 2.x BarLineChartBase: a chart with an x axis of labels and a left
// and right y axis. Draws grid, axes and labels around the data area, and on touch selects the
// nearest value, marks it and draws the MarkerView there. Zoom gestures are not part of this
// stand-in: the whole x range is always shown.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private static final DecimalFormat AXIS_FORMAT = new DecimalFormat("###,###,##0.##");

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDrawBorders = false;
    private int mBorderColor = Color.BLACK;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mAutoScaleMinMaxEnabled = false;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private MarkerView mMarkerView;
    private Highlight mHighlight;
    /** Value range of the left and right axis as last drawn: {min, max}. */
    private final float[] mLeftRange = new float[2];
    private final float[] mRightRange = new float[2];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    /** Kept for the caller; without zoom a double tap has nothing to zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // The flag is only stored and nothing here reads it, so a double tap does nothing, while
        // MPAndroidChart zooms in on the tapped point.
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Kept for the caller; the whole x range is always visible, so the y range always fits it. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    /** Kept for the caller; this stand-in has no pinch zoom. */
    public void setScaleEnabled(boolean enabled) {
        // Both flags are only stored and nothing in this class reads them, so a two-finger gesture
        // changes nothing here.
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    /** Kept for the caller; this stand-in has no pinch zoom. */
    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    /** Kept for the caller; this stand-in has no pinch zoom. */
    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    /** x pixel of an x index inside the content area. */
    protected float xPixel(float xIndex) {
        RectF c = mViewPortHandler.getContentRect();
        int count = mData.getXValCount();
        if (count <= 1) {
            return c.centerX();
        }
        return c.left + xIndex / (count - 1) * c.width();
    }

    /** Nearest x index to an x pixel. */
    protected int xIndexAt(float x) {
        RectF c = mViewPortHandler.getContentRect();
        int count = mData.getXValCount();
        if (count <= 1 || c.width() <= 0) {
            return 0;
        }
        return Math.round((x - c.left) / c.width() * (count - 1));
    }

    /** y pixel of a value on the given axis; the y build-up animation scales from the axis bottom. */
    protected float yPixel(float value, YAxis.AxisDependency dep, boolean animated) {
        RectF c = mViewPortHandler.getContentRect();
        float[] range = dep == YAxis.AxisDependency.RIGHT ? mRightRange : mLeftRange;
        float v = animated ? range[0] + (value - range[0]) * mPhaseY : value;
        return c.bottom - (v - range[0]) / (range[1] - range[0]) * c.height();
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Marks the selected value (highlight lines for lines, a tinted bar for bars). */
    protected abstract void drawHighlight(Canvas canvas, DataSet<?> set, Entry e, float x, float y);

    private boolean computeRange(YAxis axis, YAxis.AxisDependency dep, float[] out) {
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != dep) {
                continue;
            }
            for (Entry e : set.getYVals()) {
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
            }
        }
        if (dataMin > dataMax) {
            return false;
        }
        float min = dataMin;
        float max = dataMax;
        // Starts at zero like the library: a positive range begins at 0, a negative one ends at 0.
        if (min >= 0f) {
            min = 0f;
        } else if (max < 0f) {
            max = 0f;
        }
        if (max == min) {
            max += 1f;
        }
        float span = max - min;
        if (dataMin < 0f) {
            min -= span * 0.1f;
        }
        // Only a custom maximum is read. The minimum always comes from the data, the start at zero
        // and a fixed 10% of the span below negative values, while MPAndroidChart also lets the
        // YAxis fix the minimum.
        max = Float.isNaN(axis.getAxisMaxValue()) ? max + span * axis.getSpaceTop() / 100f : axis.getAxisMaxValue();
        if (max <= min) {
            max = min + 1f;
        }
        out[0] = min;
        out[1] = max;
        return true;
    }

    private List<Float> axisLabels(YAxis axis, float[] range) {
        List<Float> values = new ArrayList<Float>();
        int count = axis.getLabelCount();
        float span = range[1] - range[0];
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(range[0] + span * i / (count - 1));
            }
            return values;
        }
        double raw = span / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        int digit = (int) (raw / magnitude + 0.5);
        double interval = digit > 5 ? 10 * magnitude : digit * magnitude;
        for (double v = Math.ceil(range[0] / interval) * interval; v <= range[1] + interval * 1e-6; v += interval) {
            values.add((float) v);
        }
        return values;
    }

    private String axisText(YAxis axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis)
                : AXIS_FORMAT.format(value);
    }

    @Override
    protected void drawChart(Canvas canvas, float left, float top, float right, float bottom) {
        boolean hasLeft = computeRange(mAxisLeft, YAxis.AxisDependency.LEFT, mLeftRange);
        boolean hasRight = computeRange(mAxisRight, YAxis.AxisDependency.RIGHT, mRightRange);
        if (!hasLeft) {
            System.arraycopy(mRightRange, 0, mLeftRange, 0, 2);
        }
        if (!hasRight) {
            System.arraycopy(mLeftRange, 0, mRightRange, 0, 2);
        }
        List<Float> leftLabels = axisLabels(mAxisLeft, mLeftRange);
        List<Float> rightLabels = axisLabels(mAxisRight, mRightRange);

        float labelGap = dp(5f);
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            float w = 0f;
            for (Float v : leftLabels) {
                w = Math.max(w, mTextPaint.measureText(axisText(mAxisLeft, v)));
            }
            left += w + labelGap;
        }
        if (mAxisRight.isEnabled()) {
            mTextPaint.setTextSize(dp(mAxisRight.getTextSize()));
            float w = 0f;
            for (Float v : rightLabels) {
                w = Math.max(w, mTextPaint.measureText(axisText(mAxisRight, v)));
            }
            right -= w + labelGap;
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mTextPaint.getFontSpacing();
        if (mXAxis.isEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= xLabelHeight + labelGap;
            } else {
                top += xLabelHeight + labelGap;
            }
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        RectF c = mViewPortHandler.getContentRect();

        mPaint.setPathEffect(null);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(c, mPaint);
        }

        // x labels (every skip + 1th) with their grid lines
        int count = mData.getXValCount();
        int skip = mXAxis.getLabelsToSkip();
        if (skip < 0) {
            float widest = 0f;
            for (String label : mData.getXVals()) {
                widest = Math.max(widest, mTextPaint.measureText(label));
            }
            widest += mXAxis.getSpaceBetweenLabels() * mTextPaint.measureText("h");
            skip = c.width() <= 0 ? 0 : Math.max(0, (int) Math.ceil(count * widest / c.width()) - 1);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mXAxis.getTextColor());
        for (int i = 0; i < count; i += skip + 1) {
            float x = xPixel(i);
            if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                mPaint.setStrokeWidth(dp(1f));
                mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
            if (mXAxis.isEnabled()) {
                float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                        ? c.bottom + labelGap - mTextPaint.ascent() : c.top - labelGap - mTextPaint.descent();
                canvas.drawText(mData.getXVals().get(i), x, y, mTextPaint);
            }
        }

        // y labels with their grid lines
        drawYAxis(canvas, mAxisLeft, YAxis.AxisDependency.LEFT, leftLabels, c.left - labelGap, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, YAxis.AxisDependency.RIGHT, rightLabels, c.right + labelGap, Paint.Align.LEFT);

        // axis lines
        mPaint.setPathEffect(null);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c.bottom : c.top;
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mAxisRight.getAxisLineWidth()));
            canvas.drawLine(c.right, c.top, c.right, c.bottom, mPaint);
        }

        drawData(canvas);

        if (mHighlight != null) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXIndex(mHighlight.getXIndex());
            if (e != null) {
                float x = xPixel(e.getXIndex());
                float y = yPixel(e.getVal(), set.getAxisDependency(), true);
                drawHighlight(canvas, set, e, x, y);
                if (mMarkerView != null) {
                    mMarkerView.refreshContent(e, mHighlight);
                    mMarkerView.measureAndLayout();
                    // Keeps the marker inside the view when the value sits near the top.
                    float markerTop = y + mMarkerView.getYOffset(y);
                    mMarkerView.draw(canvas, x, markerTop < 0 ? y - markerTop : y);
                }
            }
        }

        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(dp(1f));
            canvas.drawRect(c, mPaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, YAxis.AxisDependency dep, List<Float> labels, float textX, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setTextAlign(align);
        mTextPaint.setColor(axis.getTextColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(axis.getGridColor());
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        for (Float v : labels) {
            float y = yPixel(v, dep, false);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, mPaint);
            }
            canvas.drawText(axisText(axis, v), textX, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
        }
        mPaint.setPathEffect(null);
    }

    /** Draws each data set's value texts above its points, when the set asks for them. */
    protected void drawValues(Canvas canvas) {
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sets.size(); i++) {
            DataSet<? extends Entry> set = sets.get(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            List<? extends Entry> entries = set.getYVals();
            int visible = (int) Math.ceil(entries.size() * mPhaseX);
            for (int j = 0; j < visible; j++) {
                Entry e = entries.get(j);
                canvas.drawText(formatValue(set, e.getVal(), e, i), xPixel(e.getXIndex()),
                        yPixel(e.getVal(), set.getAxisDependency(), true) - dp(5f), mTextPaint);
            }
        }
    }

    /** Selects the value nearest to the touch (for sets that allow highlighting). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        int xIndex = xIndexAt(event.getX());
        Highlight found = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            Entry e = set.isHighlightEnabled() ? set.getEntryForXIndex(xIndex) : null;
            if (e == null) {
                continue;
            }
            float distance = Math.abs(yPixel(e.getVal(), set.getAxisDependency(), true) - event.getY());
            if (distance < best) {
                best = distance;
                found = new Highlight(xIndex, i);
            }
        }
        mHighlight = found;
        invalidate();
        return true;
    }
}
