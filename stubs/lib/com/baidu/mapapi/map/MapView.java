/*
 * Stand-in for the Baidu map SDK view com.baidu.mapapi.map.MapView (SDK and its native map engine
 * not served by Maven Central). A plain FrameLayout holding a BaiduMap that keeps what the app
 * adds; it draws no tiles, only the overlays and the user's position on a plain background,
 * projected linearly into the current map status (or around all overlays when none is set).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControlsShown = true;
    private boolean loaded;
    // visible box of the current frame, in degrees
    private double north, south, east, west;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    // The SDK's lifecycle calls; the stand-in holds no map engine to resume, pause or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fires the loaded callback on the first layout with a nonzero size, as there are no tiles
        // to wait for. The SDK reports loading from its map engine instead.
        if (!loaded && right > left && bottom > top) {
            loaded = true;
            map.onMapLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        if (getWidth() == 0 || getHeight() == 0 || !computeFrame()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (OverlayOptions overlay : map.getOverlays()) {
            if (overlay instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) overlay;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    LatLng p = line.points.get(i);
                    if (i == 0) {
                        path.moveTo(x(p), y(p));
                    } else {
                        path.lineTo(x(p), y(p));
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.width);
                paint.setColor(line.color);
                canvas.drawPath(path, paint);
            } else if (overlay instanceof DotOptions) {
                DotOptions dot = (DotOptions) overlay;
                if (dot.center != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(dot.color);
                    canvas.drawCircle(x(dot.center), y(dot.center), dot.radius, paint);
                }
            } else if (overlay instanceof MarkerOptions) {
                MarkerOptions marker = (MarkerOptions) overlay;
                if (marker.position != null) {
                    drawMarker(canvas, marker, density);
                }
            }
        }
        MyLocationData location = map.getLocationData();
        if (map.isMyLocationEnabled() && location != null) {
            LatLng p = new LatLng(location.latitude, location.longitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(x(p), y(p), 9 * density, paint);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(x(p), y(p), 6 * density, paint);
        }
    }

    private void drawMarker(Canvas canvas, MarkerOptions marker, float density) {
        float cx = x(marker.position);
        float cy = y(marker.position);
        Drawable icon = null;
        if (marker.icon != null) {
            try {
                icon = ContextCompat.getDrawable(getContext(), marker.icon.resId);
            } catch (RuntimeException e) {
                icon = null;
            }
        }
        if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            // the icon's bottom centre sits on the point
            icon.setBounds((int) cx - w / 2, (int) cy - h, (int) cx + w / 2, (int) cy);
            icon.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(cx, cy, 6 * density, paint);
        }
    }

    /** Works out the box to draw; false when there is nothing to place. */
    private boolean computeFrame() {
        MapStatus status = map.getMapStatus();
        if (status.bound != null) {
            setFrame(status.bound.northeast.latitude, status.bound.southwest.latitude,
                    status.bound.northeast.longitude, status.bound.southwest.longitude, 0.1);
            return true;
        }
        if (status.target != null) {
            // 256 px per 360 degrees at zoom 0, doubling with each level
            double lngSpan = 360.0 / Math.pow(2, status.zoom) * getWidth() / 256.0;
            double latSpan = lngSpan * getHeight() / getWidth();
            setFrame(status.target.latitude + latSpan / 2, status.target.latitude - latSpan / 2,
                    status.target.longitude + lngSpan / 2, status.target.longitude - lngSpan / 2, 0);
            return true;
        }
        LatLngBounds.Builder all = new LatLngBounds.Builder();
        for (OverlayOptions overlay : map.getOverlays()) {
            if (overlay instanceof PolylineOptions) {
                List<LatLng> points = ((PolylineOptions) overlay).points;
                for (LatLng p : points) {
                    all.include(p);
                }
            } else if (overlay instanceof DotOptions && ((DotOptions) overlay).center != null) {
                all.include(((DotOptions) overlay).center);
            } else if (overlay instanceof MarkerOptions && ((MarkerOptions) overlay).position != null) {
                all.include(((MarkerOptions) overlay).position);
            }
        }
        MyLocationData location = map.getLocationData();
        if (map.isMyLocationEnabled() && location != null) {
            all.include(new LatLng(location.latitude, location.longitude));
        }
        LatLngBounds bounds = all.build();
        if (bounds == null) {
            return false;
        }
        setFrame(bounds.northeast.latitude, bounds.southwest.latitude,
                bounds.northeast.longitude, bounds.southwest.longitude, 0.1);
        return true;
    }

    private void setFrame(double n, double s, double e, double w, double margin) {
        double minSpan = 0.001;
        double latPad = Math.max(n - s, minSpan) * margin + Math.max(0, minSpan - (n - s)) / 2;
        double lngPad = Math.max(e - w, minSpan) * margin + Math.max(0, minSpan - (e - w)) / 2;
        north = n + latPad;
        south = s - latPad;
        east = e + lngPad;
        west = w - lngPad;
    }

    private float x(LatLng p) {
        return (float) ((p.longitude - west) / (east - west) * getWidth());
    }

    private float y(LatLng p) {
        // Latitude maps linearly to y in this stub, unlike the SDK, which draws a Mercator
        // projection.
        return (float) ((north - p.latitude) / (north - south) * getHeight());
    }
}
