/*
 * Stand-in for the Baidu Map SDK's transit route result (com.baidu.mapapi.search.route.TransitRouteResult).
 * The app plans only walking and driving routes: RoutePlanSearch makes none of these.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class TransitRouteResult extends SearchResult {
    private final List<TransitRouteLine> routeLines;

    TransitRouteResult(TransitRouteLine line) {
        this.routeLines = line == null ? null : Collections.singletonList(line);
        this.error = line == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }
}
