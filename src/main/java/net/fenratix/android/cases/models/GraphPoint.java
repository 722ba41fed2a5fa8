package net.fenratix.android.cases.models;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GraphPoint {

    private String label;
    private int value;

}
