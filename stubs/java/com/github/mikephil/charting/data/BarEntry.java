// Stand-in for MPAndroidChart 2.x BarEntry: the entry type a BarDataSet holds.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
