// Stand-in for the chart library's PieSlice (com.chart_library), which no registry serves: one slice of a PieGraph.
package com.chart_library;

public class PieSlice {
    private int color;
    private float value;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
