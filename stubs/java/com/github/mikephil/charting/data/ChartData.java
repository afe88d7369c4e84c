// Stand-in for MPAndroidChart 2.x ChartData: the x labels plus the data sets of one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> mXVals;
    private final List<T> mDataSets;

    /**
     * Unlike the library, this skips its check that no data set has more entries than there are x
     * values.
     */
    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public void addXValue(String xVal) {
        mXVals.add(xVal);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    /**
     * Only appends; the library also recomputes the y extremes.
     */
    public void addDataSet(T set) {
        mDataSets.add(set);
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return false;
        }
        mDataSets.remove(index);
        return true;
    }

    /** Sets one formatter on every data set held. */
    public void setValueFormatter(ValueFormatter f) {
        for (T set : mDataSets) {
            set.setValueFormatter(f);
        }
    }

    /** True when no data set holds any entry. */
    public boolean isEmpty() {
        for (T set : mDataSets) {
            if (!set.getYVals().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
