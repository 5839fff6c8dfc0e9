/*
 * Stand-in for the Baidu Map SDK's map overlay (com.baidu.mapapi.map.Overlay): one item BaiduMap keeps;
 * its options are what the map shows for it.
 */
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;
    BaiduMap map;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    /** Takes this overlay off the map it was added to. */
    public void remove() {
        if (map != null) {
            map.remove(this);
            map = null;
        }
    }
}
