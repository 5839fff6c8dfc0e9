/*
 * The part that Baidu's four route overlay samples (com.baidu.mapapi.overlayutil.*RouteOverlay) share, written once
 * for the stand-ins: a start marker, a terminal marker and the route's line in its colour.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {
    RouteLine routeLine;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public int getLineColor() {
        return 0xAA3A8BFF;
    }

    @Override
    final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        List<LatLng> points = new ArrayList<>();
        if (routeLine != null) {
            for (RouteStep step : routeLine.getAllStep()) {
                points.addAll(step.getWayPoints());
            }
        }
        if (!points.isEmpty()) {
            // A null start or terminal icon is passed on as it is here, while Baidu's samples fall
            // back to their own start and end images. The whole route is also one line here, not
            // one per step.
            options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
            options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
            options.add(new PolylineOptions().points(points).color(getLineColor()));
        }
        return options;
    }
}
