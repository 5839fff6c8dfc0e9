/*
 * Stand-in for the Baidu Map SDK's transit route (com.baidu.mapapi.search.route.TransitRouteLine): straight line at 20 km/h.
 * The app plans only walking and driving routes: RoutePlanSearch makes none of these.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class TransitRouteLine extends RouteLine {

    TransitRouteLine(LatLng start, LatLng end) {
        super(start, end, 5.5);
    }
}
