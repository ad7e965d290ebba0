package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: the x axis. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setAvoidFirstLastClipping(boolean avoid) {
    }
}
