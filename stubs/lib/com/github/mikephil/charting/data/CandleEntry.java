/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.CandleEntry (library served
 * only by JitPack, not Maven Central): an entry whose value is its high.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    public CandleEntry(float high, int xIndex) {
        super(high, xIndex);
    }

    public float getHigh() {
        return getVal();
    }
}
