/*
 * One labelled integer value in a graph series, readable only through getters.
 */
package net.fenratix.android.cases.models;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GraphPoint {

    private String label;
    private int value;

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
