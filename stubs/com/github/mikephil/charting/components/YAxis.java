/*
 * The count given to setLabelCount and every other setting are dropped; the library's axis applies
 * them.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** Stand-in for MPAndroidChart 2.x: a y axis; it keeps whether its label count is forced. */
public class YAxis extends AxisBase {

    private boolean forceLabels;

    public void removeAllLimitLines() {
    }

    public void setAxisMinValue(float min) {
    }

    public void setGridColor(int color) {
    }

    public void setLabelCount(int count, boolean force) {
        forceLabels = force;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setDrawZeroLine(boolean draw) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
    }
}
