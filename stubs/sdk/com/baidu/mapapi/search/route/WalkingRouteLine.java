/*
 * Stand-in for the Baidu Map SDK's walking route (com.baidu.mapapi.search.route.WalkingRouteLine): straight line at 4.3 km/h.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine {

    WalkingRouteLine(LatLng start, LatLng end) {
        super(start, end, 1.2);
    }
}
