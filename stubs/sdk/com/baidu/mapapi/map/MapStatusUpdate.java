/*
 * Stand-in for the Baidu Map SDK's camera change (com.baidu.mapapi.map.MapStatusUpdate): a new centre,
 * a new status, or an area to fit into a size in pixels.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The status after this change; unset parts keep the current values, a size of 0 means the view's size. */
    MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            int w = width > 0 ? width : viewWidth, h = height > 0 ? height : viewHeight;
            newTarget = bounds.getCenter();
            double lngUnits = (bounds.northeast.longitude - bounds.southwest.longitude) * 111320;
            double latUnits = (bounds.northeast.latitude - bounds.southwest.latitude) * 110574
                    / Math.cos(Math.toRadians(newTarget.latitude));
            double unitsPerPixel = Math.max(lngUnits / Math.max(w, 1), latUnits / Math.max(h, 1));
            newZoom = unitsPerPixel > 0 ? (float) (18 - Math.log(unitsPerPixel) / Math.log(2)) : MapStatus.MAX_ZOOM;
        }
        return new MapStatus(newTarget, newZoom, viewWidth, viewHeight);
    }
}
