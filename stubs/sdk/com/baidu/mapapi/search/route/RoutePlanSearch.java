/*
 * Stand-in for the Baidu Map SDK's route search (com.baidu.mapapi.search.route.RoutePlanSearch): plans a straight
 * route between the two points (none when an end is missing or they lie over 100 km apart) and answers on the
 * main thread, as the SDK calls back asynchronously.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
    private static final double MAX_ROUTE_METRES = 100000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    private static boolean routable(PlanNode from, PlanNode to) {
        return from != null && to != null && from.location != null && to.location != null
                && DistanceUtil.getDistance(from.location, to.location) <= MAX_ROUTE_METRES;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = new WalkingRouteResult(routable(option.from, option.to)
                ? new WalkingRouteLine(option.from.location, option.to.location) : null);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult(routable(option.from, option.to)
                ? new DrivingRouteLine(option.from.location, option.to.location) : null);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
