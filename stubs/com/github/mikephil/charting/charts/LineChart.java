/*
 * Nothing is drawn beyond the lines and the x labels, while the library's chart by default also
 * draws y labels, grid lines, point circles and a legend.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart 2.x: a plain chart view that holds its data and axes and draws the line of each
 * data set, its points scaled to the view (from 0 up to the greatest value), with the x labels under them (those
 * that fit beside the one before); its looks, axes, gestures and animation have no effect here.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where the library's chart shows its no-data text,
        // which setNoDataText here ignores.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(0xFF757575);
        text.setTextSize(10 * density);
        text.setTextAlign(Paint.Align.CENTER);
        float margin = 4 * density;
        for (String label : data.getXVals()) {
            margin = Math.max(margin, text.measureText(label) / 2);
        }
        float top = 4 * density;
        float bottom = getHeight() - text.getFontSpacing() - 4 * density;
        int count = data.getXVals().size();
        float step = count > 1 ? (getWidth() - 2 * margin) / (count - 1) : 0;
        float origin = count > 1 ? margin : getWidth() / 2f;
        float max = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0xFF1E88E5);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(density);
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry entry : set.getYVals()) {
                float x = origin + entry.getXIndex() * step;
                float y = max > 0 ? bottom - entry.getVal() / max * (bottom - top) : bottom;
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, line);
        }
        float shownUpTo = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            String label = data.getXVals().get(i);
            float x = origin + i * step;
            if (x - text.measureText(label) / 2 >= shownUpTo) {
                canvas.drawText(label, x, getHeight() - 4 * density, text);
                shownUpTo = x + text.measureText(label) / 2 + 4 * density;
            }
        }
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
    }

    public void setNoDataText(String text) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateX(int durationMillis, Easing.EasingOption option) {
    }
}
