/*
 * Stand-in for the Baidu Map SDK's line description (com.baidu.mapapi.map.PolylineOptions), used by the route overlays.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points;
    int color;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    Overlay newOverlay() {
        // Unchecked here; the SDK throws when a polyline has fewer than two points.
        return new Overlay(this);
    }
}
