/*
 * A titled, coloured list of graph points. getName returns the title, and color is kept as a raw
 * string, unparsed here.
 */
package net.fenratix.android.cases.models;

import java.util.List;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GraphSeries {

    private List<GraphPoint> points;
    private String color;
    private String title;

    public List<GraphPoint> getPoints() {
        return points;
    }

    public String getColor() {
        return color;
    }

    /**
     * The series name, from its JSON "title".
     */
    public String getName() {
        return title;
    }
}
