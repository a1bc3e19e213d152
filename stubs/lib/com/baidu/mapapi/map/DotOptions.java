/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.DotOptions (SDK not served by Maven
 * Central): a filled dot at a point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {

    LatLng center;
    int radius = 5;
    int color = 0xFF000000;

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public DotOptions color(int color) {
        this.color = color;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }
}
