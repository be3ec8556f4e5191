/*
 * Stand-in for MPAndroidChart 2.x's YAxis: holds the settings DetailActivity makes.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    private float axisMaxValue = Float.NaN;
    private float axisMinValue = Float.NaN;
    private boolean drawAxisLine = true;
    private float textSize = 10f;
    private boolean enabled = true;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMaxValue() {
        // Returns the value last set; the library returns the computed axis maximum.
        return axisMaxValue;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
