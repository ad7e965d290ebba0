package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: a part of a chart (its settings have no effect on the stand-in chart). */
public class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
