package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: a part of a chart (the stand-in chart draws nothing). */
public class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
