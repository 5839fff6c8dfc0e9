/*
 * Stand-in for the Baidu Map SDK's map overlay (com.baidu.mapapi.map.Overlay): one item BaiduMap keeps;
 * its options are what the map shows for it.
 */
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
