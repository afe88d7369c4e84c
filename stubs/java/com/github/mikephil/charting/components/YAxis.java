// Stand-in for MPAndroidChart 2.x YAxis: value range, label count and label format of a y axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private float mSpaceTop = 10f; // percent of the value range
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mCustomAxisMax = Float.NaN;
    private YAxisValueFormatter mValueFormatter;

    /** Room above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    /** Number of labels (2..25); forced means exactly that many, spread evenly. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    /** The fixed top of the axis, or NaN when it follows the data. */
    public float getAxisMaxValue() {
        return mCustomAxisMax;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        mValueFormatter = f;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
