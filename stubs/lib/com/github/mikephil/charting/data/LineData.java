/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineData (library served only
 * by JitPack, not Maven Central): the x labels and the data sets of a line chart, with the value
 * range over all entries.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
    private List<String> xVals = new ArrayList<String>();
    private float yMin;
    private float yMax;

    public LineData() {
    }

    /** Returns null when there is no data set at that index. */
    public LineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void addDataSet(LineDataSet set) {
        if (set != null) {
            dataSets.add(set);
            notifyDataChanged();
        }
    }

    public void setXVals(List<String> xVals) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    /** Recomputes the value range after the entries changed; 0..0 when there are none. */
    public void notifyDataChanged() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getYVals()) {
                if (!Float.isNaN(e.getVal())) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (min > max) {
            min = 0;
            max = 0;
        }
        yMin = min;
        yMax = max;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    /** Number of entries over all data sets. */
    public int getYValCount() {
        int count = 0;
        for (LineDataSet set : dataSets) {
            count += set.getYVals().size();
        }
        return count;
    }
}
