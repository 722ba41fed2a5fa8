/*
 * Turns a list of series, each a list of labelled points, into chart line data for the
 * MPAndroidChart library. X labels from every series are merged into one shared list, without
 * duplicates and in the order first seen. Each series becomes one line data set, with its entries
 * indexed by their position within that series and its colour parsed from a hex string.
 */
package net.fenratix.android.cases.models;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GraphModel {

    private String title;
    private String style;
    private List<GraphSeries> series;

    public LineData getLineData() {
        List<String> xVals = new ArrayList<>();

        ArrayList<LineDataSet> dataSets = new ArrayList<>();

        for (int i = 0; i < series.size(); i++) {
            GraphSeries graphSeries = series.get(i);
            List<Entry> graphSeriesEntries = new ArrayList<>();

            for (int pointIndex = 0; pointIndex < graphSeries.getPoints().size(); pointIndex++) {
                GraphPoint point = graphSeries.getPoints().get(pointIndex);
                // The linear contains check keeps the label list free of duplicates in first-seen
                // order: series A with labels Jan, Feb and series B with Feb, Mar give Jan, Feb,
                // Mar.
                if (!xVals.contains(point.getLabel())) {
                    xVals.add(point.getLabel());
                }

                Entry entry = new Entry(point.getValue(), pointIndex);
                graphSeriesEntries.add(entry);
            }
            LineDataSet dataSet = new LineDataSet(graphSeriesEntries, graphSeries.getName());
            dataSet.setDrawValues(false);
            dataSet.setDrawCircles(false);
            String seriesString = graphSeries.getColor();
            // Color.parseColor needs the leading '#' for hex input, so "FF0000" becomes "#FF0000".
            // A null colour fails at startsWith, and an unparsable one makes parseColor throw
            // IllegalArgumentException.
            if (!seriesString.startsWith("#")) {
                seriesString = "#" + seriesString;
            }
            dataSet.setColor(Color.parseColor(seriesString));
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(dataSet);
        }

        return new LineData(xVals, dataSets);
    }

    public String getTitle() {
        return title;
    }

}
