/*
 * Stand-in for the Baidu Map SDK's POI search result (com.baidu.mapapi.search.poi.PoiResult).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * There is no paging here, while the SDK's PoiResult also reports the total and current page
 * numbers.
 */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois;
    private final List<CityInfo> suggestCities;

    PoiResult(ERRORNO error, List<PoiInfo> pois, List<CityInfo> suggestCities) {
        this.error = error;
        this.pois = pois;
        this.suggestCities = suggestCities;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public List<CityInfo> getSuggestCityList() {
        return suggestCities;
    }
}
