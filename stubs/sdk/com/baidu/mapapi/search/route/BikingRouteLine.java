/*
 * Stand-in for the Baidu Map SDK's biking route (com.baidu.mapapi.search.route.BikingRouteLine): straight line at 15 km/h.
 * The app plans only walking and driving routes: RoutePlanSearch makes none of these.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class BikingRouteLine extends RouteLine {

    BikingRouteLine(LatLng start, LatLng end) {
        super(start, end, 4.0);
    }
}
