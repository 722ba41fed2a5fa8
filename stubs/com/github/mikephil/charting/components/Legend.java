/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no reachable registry
 * serves. It keeps the calls the app makes (MSViewersLineGraph, GraphModel): a line chart that draws
 * its data sets as lines over dashed grid lines, with a legend, written from those callers.
 */
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

/** The chart's legend: one coloured form and label per data set. */
public class Legend {
    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public enum LegendPosition {
        RIGHT_OF_CHART, RIGHT_OF_CHART_CENTER, RIGHT_OF_CHART_INSIDE, BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER
    }

    /** Width of the widest label and height of the tallest, as last measured. */
    public float mTextWidthMax;
    public float mTextHeightMax;

    private String[] labels = new String[0];
    private int[] colors = new int[0];
    private LegendForm form = LegendForm.SQUARE;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float textSize = Utils.convertDpToPixel(10f);
    private float xOffset = Utils.convertDpToPixel(5f);
    private float yOffset = Utils.convertDpToPixel(3f);
    private float yEntrySpace = Utils.convertDpToPixel(3f);
    private float formSize = Utils.convertDpToPixel(8f);

    public void setComputedEntries(String[] labels, int[] colors) {
        this.labels = labels;
        this.colors = colors;
    }

    public String[] getLabels() {
        return labels;
    }

    public int[] getColors() {
        return colors;
    }

    /** Measures the labels with the given paint. */
    public void calculateDimensions(Paint labelPaint) {
        mTextWidthMax = 0f;
        mTextHeightMax = 0f;
        for (String label : labels) {
            if (label == null) continue;
            mTextWidthMax = Math.max(mTextWidthMax, labelPaint.measureText(label) + formSize + formSize / 2);
            mTextHeightMax = Math.max(mTextHeightMax, Utils.getLineHeight(labelPaint));
        }
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // Any size is taken here, so 40 gives 40 dp; MPAndroidChart clamps the size to between 6
        // and 24 dp before converting it.
        textSize = Utils.convertDpToPixel(size);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setXOffset(float offset) {
        xOffset = Utils.convertDpToPixel(offset);
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public float getFormSize() {
        return formSize;
    }
}
