/*
 * Stand-in for the Baidu Map SDK's POI search (com.baidu.mapapi.search.poi.PoiSearch): searches the stand-ins'
 * place list (PlaceTable) and answers on the main thread, as the SDK calls back asynchronously.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * The fixed place list is searched right away with no network, and true is always returned,
     * while the SDK returns whether the request could be sent. Page number and page size are not
     * taken into account.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> pois = PlaceTable.find(option.keyword, option.city);
        PoiResult result;
        if (!pois.isEmpty()) {
            result = new PoiResult(ERRORNO.NO_ERROR, pois, null);
        } else {
            List<CityInfo> cities = new ArrayList<>();
            for (String name : PlaceTable.citiesWith(option.keyword)) {
                CityInfo city = new CityInfo();
                city.city = name;
                cities.add(city);
            }
            result = cities.isEmpty() ? new PoiResult(ERRORNO.RESULT_NOT_FOUND, null, null)
                    : new PoiResult(ERRORNO.AMBIGUOUS_KEYWORD, null, cities);
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        PoiDetailResult result = new PoiDetailResult(PlaceTable.byUid(option.uid));
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetPoiDetailResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        // A result that was already posted is dropped after this, because each posted callback
        // reads the listener only when it runs.
        listener = null;
    }
}
