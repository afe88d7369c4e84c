// Stand-in for MPAndroidChart 2.x PieChart: draws the PieDataSet as slices (a ring when the hole
// is on) with optional slice labels and values, in percent when asked; drag turns it when
// rotation is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Each slice gets a share of 360 degrees by absolute value, scaled by mPhaseY, starting at the
 * rotation angle. When the hole is on, the slices become a ring.
 */
public class PieChart extends Chart<PieData> {

    private boolean mDrawHole = true;
    private boolean mHoleTransparent = false;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mUsePercentValues = false;
    private boolean mDrawSliceText = true;
    private boolean mDrawCenterText = true;
    private float mTouchStartAngle;
    private float mCenterX, mCenterY;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    public void setHoleColorTransparent(boolean enabled) {
        mHoleTransparent = enabled;
        invalidate();
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
        invalidate();
    }

    /** Angle in degrees where the first slice starts (0 = 3 o'clock, clockwise). */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Values are drawn as their percentage of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    /** Draws each slice's x label on it. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
        invalidate();
    }

    /** This stand-in has no centre text to set, so with or without this the centre stays empty. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Legend entries: one per slice (x label and slice colour). */
    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getYVals().size(); i++) {
            int x = set.getYVals().get(i).getXIndex();
            labels.add(x < mData.getXValCount() ? mData.getXVals().get(x) : "");
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, float left, float top, float right, float bottom) {
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0f;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        mCenterX = (left + right) / 2f;
        mCenterY = (top + bottom) / 2f;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - dp(5f));
        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        RectF outer = new RectF(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
        RectF inner = new RectF(mCenterX - holeRadius, mCenterY - holeRadius, mCenterX + holeRadius, mCenterY + holeRadius);
        if (total <= 0f || radius <= 0f) {
            return;
        }

        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f * mPhaseY;
            float drawn = Math.max(0f, sweep - set.getSliceSpace());
            float start = angle + set.getSliceSpace() / 2f;
            Path slice = new Path();
            if (holeRadius > 0f) {
                slice.arcTo(outer, start, drawn);
                slice.arcTo(inner, start + drawn, -drawn);
            } else {
                slice.moveTo(mCenterX, mCenterY);
                slice.arcTo(outer, start, drawn);
            }
            slice.close();
            mPaint.setColor(set.getColor(i));
            canvas.drawPath(slice, mPaint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float labelRadius = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.7f;
            float lx = mCenterX + (float) Math.cos(mid) * labelRadius;
            float ly = mCenterY + (float) Math.sin(mid) * labelRadius;
            boolean drawValue = set.isDrawValuesEnabled();
            if (drawValue) {
                float value = mUsePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(formatValue(set, value, e, 0), lx, ly, mTextPaint);
            }
            if (mDrawSliceText && e.getXIndex() < mData.getXValCount()) {
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(mData.getXVals().get(e.getXIndex()), lx,
                        drawValue ? ly + mTextPaint.getFontSpacing() : ly, mTextPaint);
            }
            angle += sweep;
        }

        if (holeRadius > 0f) {
            float ring = radius * mTransparentCircleRadiusPercent / 100f;
            if (ring > holeRadius) {
                Path ringPath = new Path();
                ringPath.setFillType(Path.FillType.EVEN_ODD);
                ringPath.addCircle(mCenterX, mCenterY, ring, Path.Direction.CW);
                ringPath.addCircle(mCenterX, mCenterY, holeRadius, Path.Direction.CW);
                mPaint.setColor(Color.WHITE);
                mPaint.setAlpha(100);
                canvas.drawPath(ringPath, mPaint);
            }
            if (!mHoleTransparent) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(mCenterX, mCenterY, holeRadius, mPaint);
            }
        }
    }

    private float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - mCenterY, event.getX() - mCenterX));
    }

    /**
     * Only drag rotation is handled here; a tap does not highlight a slice as it does in the
     * library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRotationEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchStartAngle = angleOf(event) - mRotationAngle;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setRotationAngle(angleOf(event) - mTouchStartAngle);
        }
        return true;
    }
}
