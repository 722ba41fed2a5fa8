/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no reachable registry
 * serves. It keeps the calls the app makes (MSViewersLineGraph, GraphModel): a line chart that draws
 * its data sets as lines over dashed grid lines, with a legend, written from those callers.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the data sets of a line chart. */
public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<>();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Smallest and largest value over all data sets; {0, 0} when there is none. */
    public float[] getValueRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            return new float[]{0f, 0f};
        }
        return new float[]{min, max};
    }
}
