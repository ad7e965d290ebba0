package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: an axis of a chart. */
public class AxisBase extends ComponentBase {

    public void setDrawAxisLine(boolean draw) {
    }
}
