/*
 * Stand-in for the Baidu Map SDK's walking route result (com.baidu.mapapi.search.route.WalkingRouteResult).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

/**
 * At most one straight line; none gives null, RESULT_NOT_FOUND.
 */
public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> routeLines;

    WalkingRouteResult(WalkingRouteLine line) {
        this.routeLines = line == null ? null : Collections.singletonList(line);
        this.error = line == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
