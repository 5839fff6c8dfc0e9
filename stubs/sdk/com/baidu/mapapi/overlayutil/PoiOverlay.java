/*
 * Stand-in for Baidu's POI overlay sample code (com.baidu.mapapi.overlayutil.PoiOverlay): one marker per POI of a
 * search result; a click on one calls onPoiClick(index).
 */
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {
    private PoiResult poiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (poiResult != null && poiResult.getAllPoi() != null) {
            for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                Bundle extra = new Bundle();
                extra.putInt("index", i);
                // Each POI gets a marker here with no icon and no limit on how many. Baidu's
                // sample skips POIs without a location, stops after ten, and gives the markers
                // numbered icons.
                options.add(new MarkerOptions().position(poiResult.getAllPoi().get(i).location).extraInfo(extra));
            }
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return super.onMarkerClick(marker) && onPoiClick(marker.getExtraInfo().getInt("index"));
    }
}
