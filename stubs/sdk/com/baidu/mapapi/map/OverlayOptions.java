/*
 * Stand-in for the Baidu Map SDK's overlay description (com.baidu.mapapi.map.OverlayOptions):
 * BaiduMap.addOverlay turns one into the Overlay it keeps.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
