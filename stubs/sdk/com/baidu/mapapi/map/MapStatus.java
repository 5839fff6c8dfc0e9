/*
 * Stand-in for the Baidu Map SDK's camera state (com.baidu.mapapi.map.MapStatus): centre, zoom level and,
 * once the map view has a size, the area it shows (Baidu levels: 2^(18-zoom) Mercator metres per pixel).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Only target, zoom and bound exist here, while the SDK's MapStatus also carries rotation and
 * overlook angles.
 */
public final class MapStatus {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, int viewWidth, int viewHeight) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (viewWidth > 0 && viewHeight > 0) {
            double unitsPerPixel = Math.pow(2, 18 - this.zoom);
            double halfLng = viewWidth / 2.0 * unitsPerPixel / 111320;
            double halfLat = viewHeight / 2.0 * unitsPerPixel * Math.cos(Math.toRadians(target.latitude)) / 110574;
            bound = new LatLngBounds.Builder()
                    .include(new LatLng(target.latitude + halfLat, target.longitude + halfLng))
                    .include(new LatLng(target.latitude - halfLat, target.longitude - halfLng))
                    .build();
        } else {
            bound = null;
        }
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom + ", bound: " + bound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, 0, 0);
        }
    }
}
