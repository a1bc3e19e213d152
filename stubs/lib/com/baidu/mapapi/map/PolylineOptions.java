/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PolylineOptions (SDK not served by
 * Maven Central): a line through the given points, kept as given.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    int width = 5;
    int color = 0xFF000000;
    List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Takes a copy, so later changes to the caller's list do not move the line. */
    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
