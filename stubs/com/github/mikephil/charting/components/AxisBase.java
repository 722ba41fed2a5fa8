/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no reachable registry
 * serves. It keeps the calls the app makes (MSViewersLineGraph, GraphModel): a line chart that draws
 * its data sets as lines over dashed grid lines, with a legend, written from those callers.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Drawing settings shared by both axes. */
public abstract class AxisBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected int gridColor = Color.GRAY;
    protected int axisLineColor = Color.GRAY;
    protected float[] gridDashIntervals;
    protected float gridDashPhase;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** Draws the grid lines dashed: lineLength on, spaceLength off, starting at phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashIntervals = new float[]{lineLength, spaceLength};
        gridDashPhase = phase;
    }

    public float[] getGridDashIntervals() {
        return gridDashIntervals;
    }

    public float getGridDashPhase() {
        return gridDashPhase;
    }
}
