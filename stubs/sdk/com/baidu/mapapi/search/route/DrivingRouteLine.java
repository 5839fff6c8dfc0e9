/*
 * Stand-in for the Baidu Map SDK's driving route (com.baidu.mapapi.search.route.DrivingRouteLine): straight line at 30 km/h.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(LatLng start, LatLng end) {
        super(start, end, 8.3);
    }
}
