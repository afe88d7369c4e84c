// Stand-in for MPAndroidChart 2.x Legend: form, place and spacing of the chart legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * The library also has a LINE form.
     */
    public enum LegendForm {
        SQUARE, CIRCLE
    }

    /**
     * The library has more positions, such as BELOW_CHART_RIGHT and PIECHART_CENTER.
     */
    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_LEFT, BELOW_CHART_CENTER
    }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mFormToTextSpace = 5f; // dp
    private float mXEntrySpace = 6f; // dp
    private float mYEntrySpace = 0f; // dp

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setFormToTextSpace(float spaceDp) {
        mFormToTextSpace = spaceDp;
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }

    public void setXEntrySpace(float spaceDp) {
        mXEntrySpace = spaceDp;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setYEntrySpace(float spaceDp) {
        mYEntrySpace = spaceDp;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }
}
