/*
 * Stand-in for MPAndroidChart 2.x's LineDataSet: the entries of one line and its style.
 */
package com.github.mikephil.charting.data;

import java.util.Iterator;
import java.util.List;

public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    private float circleSize = 8f;
    private float lineWidth = 1f;
    private float valueTextSize = 17f;
    private boolean drawValues = true;
    private int color;
    private int circleColor;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void addEntry(Entry e) {
        yVals.add(e);
    }

    /** Removes the entry at the given x index; false when there is none. */
    public boolean removeEntry(int xIndex) {
        for (Iterator<Entry> it = yVals.iterator(); it.hasNext(); ) {
            if (it.next().getXIndex() == xIndex) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleSize(float size) {
        // Stored as given; the library converts dp to pixels here.
        circleSize = size;
    }

    public void setLineWidth(float width) {
        // Stored as given; the library clamps to 0.2–10 and converts dp to pixels.
        lineWidth = width;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }
}
