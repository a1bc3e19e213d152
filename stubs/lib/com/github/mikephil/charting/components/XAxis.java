/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.XAxis (library served
 * only by JitPack, not Maven Central): settings of the label axis, drawn at the bottom.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private int textColor = 0xFF000000;
    private boolean avoidFirstLastClipping;
    private int spaceBetweenLabels = 4;
    private XAxisPosition position = XAxisPosition.BOTTOM;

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

    /** When set, the first and last labels are moved inside the chart instead of centred. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }

    /** Free space between two labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
