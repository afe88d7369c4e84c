// Stand-in for MPAndroidChart 2.x BarData: bar data sets plus the space between bar groups.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    private float mGroupSpace = 0.8f;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    /** Space between groups of bars, in percent of one bar width. */
    public void setGroupSpace(float percent) {
        mGroupSpace = percent / 100f;
    }

    public float getGroupSpace() {
        return mGroupSpace;
    }
}
