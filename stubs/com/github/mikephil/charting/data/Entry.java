/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no reachable registry
 * serves. It keeps the calls the app makes (MSViewersLineGraph, GraphModel): a line chart that draws
 * its data sets as lines over dashed grid lines, with a legend, written from those callers.
 */
package com.github.mikephil.charting.data;

/** One point of a data set: its value and the index of its x label. */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
