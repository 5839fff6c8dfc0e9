/*
 * Stand-in for the Baidu Map SDK's in-city POI query (com.baidu.mapapi.search.poi.PoiCitySearchOption).
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city;
    String keyword;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
