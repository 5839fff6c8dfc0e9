/*
 * Stand-in for the Baidu Map SDK's map view (com.baidu.mapapi.map.MapView): a plain FrameLayout that owns a
 * BaiduMap and shows its info window; it draws no tiles. Usable in layouts as com.baidu.mapapi.map.MapView.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final BaiduMap getMap() {
        return map;
    }

    /** The stand-in has no zoom buttons to show. */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty; the SDK view resumes its map drawing here.
     */
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        map.clear();
    }
}
