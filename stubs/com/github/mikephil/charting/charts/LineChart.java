/*
 * Stand-in for MPAndroidChart 2.x's LineChart, which no registry here serves. It holds the chart's
 * data and view window with only the members DetailActivity calls, and draws each data set as a
 * plain line with a circle at each point: no labels, grid, legend, animation or touch handling.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private String description;
    private String noDataText;
    private String noDataTextDescription;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private float visibleXRangeMinimum;
    private float visibleXRangeMaximum;
    private float lowestVisibleX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The description is only stored here, while MPAndroidChart draws it in a corner of the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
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

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRangeMinimum = minXRange;
        visibleXRangeMaximum = maxXRange;
    }

    /** Scrolls the view window so that it starts at the given x index. */
    public void moveViewToX(float xIndex) {
        lowestVisibleX = Math.max(0, xIndex);
        invalidate();
    }

    /**
     * This only repaints, while MPAndroidChart's version also recomputes the data's bounds and the
     * axes.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * x runs over the view window, from the x index given to moveViewToX across the visible range;
     * y runs from the left axis' minimum at the bottom to its maximum at the top. Line width and
     * circle size are in dp, the circle size being its diameter.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, while MPAndroidChart shows its no-data text. The
        // text set above is stored but never drawn.
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            List<Entry> entries = set.getYVals();
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            for (int j = 1; j < entries.size(); j++) {
                canvas.drawLine(x(entries.get(j - 1)), y(entries.get(j - 1)), x(entries.get(j)), y(entries.get(j)), paint);
            }
            paint.setColor(set.getCircleColor());
            for (Entry e : entries) {
                canvas.drawCircle(x(e), y(e), set.getCircleSize() * density / 2, paint);
            }
        }
    }

    private float x(Entry e) {
        return (e.getXIndex() - lowestVisibleX) / visibleXRangeMaximum * getWidth();
    }

    private float y(Entry e) {
        float min = axisLeft.getAxisMinValue();
        return getHeight() - (e.getVal() - min) / (axisLeft.getAxisMaxValue() - min) * getHeight();
    }
}
