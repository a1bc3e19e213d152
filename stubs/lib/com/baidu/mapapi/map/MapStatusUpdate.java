/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate (SDK not served by
 * Maven Central): a change of what the map shows; fields left null keep the current value.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
