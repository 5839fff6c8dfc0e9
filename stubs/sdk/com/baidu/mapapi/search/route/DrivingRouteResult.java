/*
 * Stand-in for the Baidu Map SDK's driving route result (com.baidu.mapapi.search.route.DrivingRouteResult).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

/**
 * At most one straight line; none gives null, RESULT_NOT_FOUND.
 */
public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(DrivingRouteLine line) {
        this.routeLines = line == null ? null : Collections.singletonList(line);
        this.error = line == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
