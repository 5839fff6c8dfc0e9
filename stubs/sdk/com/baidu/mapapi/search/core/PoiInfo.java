/*
 * Stand-in for the Baidu Map SDK's point of interest (com.baidu.mapapi.search.core.PoiInfo).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
