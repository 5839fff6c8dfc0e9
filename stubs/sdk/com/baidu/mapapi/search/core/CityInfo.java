/*
 * Stand-in for the Baidu Map SDK's city of a search hit (com.baidu.mapapi.search.core.CityInfo).
 */
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
}
