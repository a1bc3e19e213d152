/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap (SDK and its native map
 * engine not served by Maven Central). No tiles: it keeps what the app adds (overlays, map status,
 * my-location data and settings) where the app and tests can read it, and has its MapView draw
 * the overlays plainly.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private LatLng target;
    private float zoom = 12f;
    private LatLngBounds bounds;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapLoadedCallback loadedCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** A box replaces the centre with its own centre; a centre or zoom alone keeps the other. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            bounds = update.bounds;
            target = bounds.getCenter();
        } else if (update.target != null) {
            target = update.target;
            bounds = null;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
            bounds = null;
        }
        view.invalidate();
    }

    /** The stand-in does not animate: the status changes at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, bounds);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return myLocationConfiguration;
    }

    /** Hands back a bitmap of the map view as it is drawn now (1x1 before it is laid out). */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    /** Called once the map view has its size; at once when it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (callback != null && view.isLoaded()) {
            callback.onMapLoaded();
        }
    }

    void onMapLoaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }
}
