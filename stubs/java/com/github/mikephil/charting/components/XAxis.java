// Stand-in for MPAndroidChart 2.x XAxis: where the x labels go and how many are skipped.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mLabelsToSkip = -1; // -1: worked out from the label widths
    private int mSpaceBetweenLabels = 4; // characters

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Draws every (count + 1)th label. */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(0, count);
    }

    /** The fixed skip count, or -1 when the chart works it out from the label widths. */
    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    /** Minimum room between two labels, in characters, used when the skip is worked out. */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }
}
