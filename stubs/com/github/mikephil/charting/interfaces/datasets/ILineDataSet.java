package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x: a data set of a line chart. */
public interface ILineDataSet {

    List<Entry> getYVals();
}
