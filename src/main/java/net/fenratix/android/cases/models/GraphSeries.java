package net.fenratix.android.cases.models;

import java.util.List;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GraphSeries {

    private List<GraphPoint> points;
    private String color;
    private String title;

}
