/*
 * Stand-in for MPAndroidChart 2.x's XAxis: holds the settings DetailActivity makes.
 */
package com.github.mikephil.charting.components;

/**
 * Settings are stored but, unlike MPAndroidChart, never drawn.
 */
public class XAxis {

    private boolean drawGridLines = true;
    private boolean avoidFirstLastClipping;
    private boolean drawLabels = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }
}
