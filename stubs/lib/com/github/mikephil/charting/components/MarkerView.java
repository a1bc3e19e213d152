/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.MarkerView (library
 * served only by JitPack, not Maven Central): a layout the chart draws over the selected entry,
 * after asking the subclass to fill it in and where to place it.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift from the entry's point to the marker's left edge, in px. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift from the entry's point to the marker's top edge, in px. */
    public abstract int getYOffset(float ypos);
}
