// Stand-in for MPAndroidChart 2.x Chart: a plain View that keeps the ChartData it is given (read
// back with getData()) and draws it with Canvas; subclasses draw the data itself. Shared here:
// the "no data" text, description, legend, extra offsets and the x/y build-up animation.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * onDraw hands drawChart the view area minus the extra offsets and the legend, then draws the
 * legend and description over it, while animateX and animateXY drive mPhaseX and mPhaseY from 0 to
 * 1 with a redraw at each step. Unlike the library's Chart, setData and notifyDataSetChanged here
 * only ask for a redraw and recalculate no value ranges, legend or offsets.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private static final DecimalFormat DEFAULT_VALUE_FORMAT = new DecimalFormat("###,###,##0.0");

    protected T mData;
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Build-up animation state: 1 means fully drawn. */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    private String mNoDataText = "No chart data available.";
    private String mDescription = "Description.";
    private float mDescriptionTextSize = 9f; // dp
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom; // dp
    private ValueAnimator mAnimatorX, mAnimatorY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** The data changed (set added or removed, values edited): draw it again. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
        invalidate();
    }

    /** Description text size in dp, kept between 6 and 16 as in the library. */
    public void setDescriptionTextSize(float sizeDp) {
        mDescriptionTextSize = Math.max(6f, Math.min(16f, sizeDp));
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Extra room around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
        invalidate();
    }

    public void animateX(int durationMillis) {
        mAnimatorX = startPhase(mAnimatorX, durationMillis, true);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimatorX = startPhase(mAnimatorX, durationMillisX, true);
        mAnimatorY = startPhase(mAnimatorY, durationMillisY, false);
    }

    private ValueAnimator startPhase(ValueAnimator old, int durationMillis, final boolean x) {
        if (old != null) {
            old.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float phase = (Float) animation.getAnimatedValue();
                if (x) {
                    mPhaseX = phase;
                } else {
                    mPhaseY = phase;
                }
                invalidate();
            }
        });
        if (x) {
            mPhaseX = 0f;
        } else {
            mPhaseY = 0f;
        }
        animator.start();
        return animator;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Label text for a drawn value: the data set's formatter, or one decimal. */
    protected String formatValue(DataSet<?> set, float value, Entry e, int dataSetIndex) {
        if (set.getValueFormatter() != null) {
            return set.getValueFormatter().getFormattedValue(value, e, dataSetIndex, mViewPortHandler);
        }
        // Without a formatter on the set this always writes one decimal, while the library gives
        // the set a default formatter whose decimal count follows the data's value range.
        return DEFAULT_VALUE_FORMAT.format(value);
    }

    /** Legend entries: one per data set (label and first colour). */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (DataSet<?> set : mData.getDataSets()) {
            labels.add(set.getLabel() == null ? "" : set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    /** Draws the data inside the given area (view minus offsets and legend). */
    protected abstract void drawChart(Canvas canvas, float left, float top, float right, float bottom);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.isEmpty()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                mTextPaint.setTextSize(dp(12f));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        float left = dp(mExtraLeft);
        float top = dp(mExtraTop);
        float right = getWidth() - dp(mExtraRight);
        float bottom = getHeight() - dp(mExtraBottom);

        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        if (mLegend.isEnabled()) {
            collectLegend(labels, colors);
        }
        float formSize = dp(8f);
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = Math.max(formSize, mTextPaint.getFontSpacing());
        float legendWidth = 0f;
        float legendRowWidth = 0f;
        for (String label : labels) {
            float w = formSize + dp(mLegend.getFormToTextSpace()) + mTextPaint.measureText(label);
            legendWidth = Math.max(legendWidth, w);
            legendRowWidth += w + dp(mLegend.getXEntrySpace());
        }
        // Only RIGHT_OF_CHART is laid out to the right; every other position goes below the chart,
        // left-aligned unless it is BELOW_CHART_CENTER, whereas the library honours positions such
        // as BELOW_CHART_RIGHT or LEFT_OF_CHART.
        boolean legendRight = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        if (!labels.isEmpty()) {
            if (legendRight) {
                right -= legendWidth + dp(10f);
            } else {
                bottom -= lineHeight + dp(5f);
            }
        }

        drawChart(canvas, left, top, right, bottom);

        if (!labels.isEmpty()) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float x;
            float y;
            if (legendRight) {
                float height = labels.size() * lineHeight
                        + (labels.size() - 1) * dp(mLegend.getYEntrySpace());
                x = right + dp(5f);
                y = (top + bottom - height) / 2f;
            } else {
                x = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER
                        ? (left + right - legendRowWidth) / 2f : left;
                y = bottom + dp(5f);
            }
            for (int i = 0; i < labels.size(); i++) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(colors.get(i));
                float cy = y + lineHeight / 2f;
                // Every form but CIRCLE, LINE included, is drawn as a filled square here; the
                // library draws the LINE form as a short line.
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + formSize / 2f, cy, formSize / 2f, mPaint);
                } else {
                    canvas.drawRect(x, cy - formSize / 2f, x + formSize, cy + formSize / 2f, mPaint);
                }
                float textX = x + formSize + dp(mLegend.getFormToTextSpace());
                mTextPaint.setColor(mLegend.getTextColor());
                canvas.drawText(labels.get(i), textX, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
                if (legendRight) {
                    y += lineHeight + dp(mLegend.getYEntrySpace());
                } else {
                    x = textX + mTextPaint.measureText(labels.get(i)) + dp(mLegend.getXEntrySpace());
                }
            }
        }

        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(mDescriptionTextSize));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(10f), getHeight() - dp(10f), mTextPaint);
        }
    }
}
