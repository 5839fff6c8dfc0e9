/*
 * Stand-in for the Baidu Map SDK's circle description (com.baidu.mapapi.map.CircleOptions).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only the centre, radius and fill colour are kept here, while the SDK's CircleOptions also sets a
 * stroke.
 */
public final class CircleOptions extends OverlayOptions {
    LatLng center;
    int radius;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Overlay(this);
    }
}
