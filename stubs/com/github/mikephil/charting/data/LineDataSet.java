/*
 * The label given to the constructor is dropped, unlike the library, which keeps it for the
 * legend.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x: the values of one line; its looks have no effect here. */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> yVals;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    @Override
    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
    }

    public void setCircleColor(int color) {
    }

    public void setLineWidth(float width) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircleHole(boolean draw) {
    }

    public void setDrawValues(boolean draw) {
    }

    public void setFillDrawable(Drawable drawable) {
    }

    public void setDrawFilled(boolean filled) {
    }
}
