/*
 * Stand-in for the Baidu Map SDK's route (com.baidu.mapapi.search.core.RouteLine): one straight step from start
 * to end; distance in metres (great circle), duration in seconds at the given speed.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteLine {
    private final List<RouteStep> steps;
    private final int distance;
    private final int duration;

    protected RouteLine(LatLng start, LatLng end, double metresPerSecond) {
        steps = Collections.singletonList(new RouteStep(Arrays.asList(start, end)));
        distance = (int) Math.round(DistanceUtil.getDistance(start, end));
        duration = (int) Math.round(distance / metresPerSecond);
    }

    public List<RouteStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
