/*
 * Stand-in for the Baidu Map SDK's indoor POI result (com.baidu.mapapi.search.poi.PoiIndoorResult).
 * The place list has no indoor places, so no search yields one.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
