package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Stand-in for MPAndroidChart 2.x: the text of a y axis label. */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
