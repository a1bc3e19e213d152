/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis (library served
 * only by JitPack, not Maven Central): settings of a value axis, with an optional fixed range.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency {
        LEFT
    }

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private int textColor = 0xFF000000;
    private float axisMaxValue = Float.NaN;
    private float axisMinValue = Float.NaN;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** NaN when the range follows the data. */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** NaN when the range follows the data. */
    public float getAxisMinValue() {
        return axisMinValue;
    }
}
