/*
 * Lets the user search places on a Baidu map within the current city. As the user types,
 * SuggestionSearch requests keyword suggestions, and these fill an AutoCompleteTextView through
 * SuggestionAdapter. The search button runs a city POI search, and onGetPoiResult draws the hits
 * as a CarPoiOverlay whose marker taps start a detail search, answered in onGetPoiDetailResult.
 * The city used by both searches starts from AppConfig2.cityName and is replaced by location
 * events that arrive through EventBus. The search objects are created in initViews before any
 * listener can fire and are destroyed in onDestroy, together with the EventBus registration and
 * the map helper.
 */
package com.lormemex.apps.view.car;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lormemex.apps.R;
import com.lormemex.apps.event.LocationChangeEvent;

import java.util.List;

import unnamed.AppConfig2;
import de.greenrobot.event.EventBus;
import unnamed.LogUtil;
import unnamed.ParkMapManager;
import unnamed.ViewHelper;

public class CarSearchActivity extends FragmentActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
    private static final String logTag = LogUtil.tagFor(CarSearchActivity.class);

    private ViewHelper viewHolder;
    private PoiSearch poiSearch = null;
    private SuggestionSearch suggestionSearch = null;
    private BaiduMap baiduMap = null;
    /**
     * Set when the user picks a dropdown entry; the search button still searches with the raw text
     * in the input box.
     */
    private SuggestionResult.SuggestionInfo selectedSuggestion;
    private AutoCompleteTextView searchInput = null;    // 输入搜索关键字
    private SuggestionAdapter suggestionAdapter = null;
    private int selectedIndex = 0;
    /**
     * Fallback city only; initViews overwrites it with AppConfig2.cityName, and onEventMainThread
     * may replace it later.
     */
    private String cityName = "北京市";
    private ParkMapManager mapHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_search);
        viewHolder = new ViewHelper(this);
        // Registration is paired with the unregister in onDestroy; onEventMainThread is the
        // handler this enables.
        EventBus.getDefault().register(this);

        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        cityName = AppConfig2.cityName;

        // 初始化搜索模块，注册事件监听
        poiSearch = PoiSearch.newInstance();
        // The activity itself receives both kinds of search results, so these listeners must be
        // set before any request is sent.
        poiSearch.setOnGetPoiSearchResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        searchInput = (AutoCompleteTextView) findViewById(R.id.searchkey);

        suggestionAdapter = new SuggestionAdapter(this, R.layout.car_search_suggestion_layout);
        searchInput.setAdapter(suggestionAdapter);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedSuggestion = suggestionAdapter.getSuggestion(position);
            }
        });
        // A threshold of 1 lets the dropdown open after the first typed character.
        searchInput.setThreshold(1);

        // 地图初始化
        baiduMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getBaiduMap();
        mapHelper = new ParkMapManager(CarSearchActivity.this, baiduMap);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String cs = editable.toString();
                // Clearing the box sends no request, so the previous suggestions stay in the
                // adapter.
                if (cs.length() > 0) {
                    // The answer comes back asynchronously in onGetSuggestionResult, scoped to
                    // whatever cityName is at the moment of typing.
                    suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(cs).city(cityName));
                }
            }
        });
        viewHolder.find(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick();
            }
        });
        viewHolder.find(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initLocation is called before startLocation; the city name that the helper later holds
        // is picked up by onEventMainThread.
        mapHelper.initLocation();
        mapHelper.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        poiSearch.destroy();    // 释放PoiSearch对象
        suggestionSearch.destroy();
        EventBus.getDefault().unregister(this);
        // mapHelper is set to null so that a late LocationChangeEvent returns early in
        // onEventMainThread instead of using a released helper.
        if (mapHelper != null) {
            mapHelper.release();
            mapHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 搜索按钮点击回调
     */
    public void onSearchClick() {
        // The search runs asynchronously; results, including "not found" and ambiguous-city cases,
        // are handled in onGetPoiResult.
        poiSearch.searchInCity((new PoiCitySearchOption())
                .city(cityName).keyword(searchInput.getText().toString()));
    }


    /**
     * Overlay whose marker taps turn into a POI detail search instead of only the default marker
     * handling.
     */
    class CarPoiOverlay extends PoiOverlay {

        public CarPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index refers to the list of the PoiResult given to setData, so it picks the tapped
            // POI's uid.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            poiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poi.uid));
            // Returning true marks the marker click as handled.
            return true;
        }
    }

    /**
     * 获取POI搜索结果
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result and RESULT_NOT_FOUND both end with the long "not found" toast; nothing on
        // the map changes.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(CarSearchActivity.this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clearing first removes the previous search's markers, so only the newest results are
            // shown.
            baiduMap.clear();
            PoiOverlay overlay = new CarPoiOverlay(baiduMap);
            // Registering the overlay as the marker listener is what routes taps to
            // CarPoiOverlay.onPoiClick.
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            overlay.zoomToSpan();
            return;
        }
        // Any other error code falls through and shows nothing.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                // Example: with suggested cities A and B the toast reads "在A,B,找到结果", with a comma
                // left after the last city.
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(CarSearchActivity.this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Called for each detail search started by a marker tap; on success it shows the name and
        // address in a short toast.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(CarSearchActivity.this, "抱歉，未找到结果",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(CarSearchActivity.this, result.getName() + ": "
                    + result.getAddress(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
        // Indoor results give feedback only on error; a successful indoor result changes nothing.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(CarSearchActivity.this, "抱歉，未找到结果",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or null list leaves the previous suggestions showing.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }

        // clear only empties the previously held list, then setSuggestions swaps in the new one
        // before the view is told to refresh.
        suggestionAdapter.clear();
        suggestionAdapter.setSuggestions(res.getAllSuggestions());
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps its own suggestion list and overrides getCount, getItem and getView, so the storage
     * inherited from ArrayAdapter is never used.
     */
    public class SuggestionAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        private int layoutRes;
        private List<SuggestionResult.SuggestionInfo> suggestions;

        public SuggestionAdapter(Context context, int resource) {
            super(context, resource);
            this.layoutRes = resource;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Does not call super; it only empties the list object it was last given, and does nothing
         * before the first result.
         */
        @Override
        public void clear() {
            if (suggestions != null) {
                suggestions.clear();
            }
        }

        public void setSuggestions(List<SuggestionResult.SuggestionInfo> data) {
            // Keeps the caller's list reference as is, so a later clear empties that same list
            // object.
            this.suggestions = data;
        }

        @Override
        public int getCount() {
            // Returns 0 before the first suggestion result arrives, so the dropdown stays empty.
            return suggestions == null ? 0 : suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return getSuggestion(position);
        }

        /**
         * Expects a position below getCount; with no suggestions loaded yet the list is null.
         */
        public SuggestionResult.SuggestionInfo getSuggestion(int position) {
            return suggestions.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and only its key text is filled in.
            View view = inflater.inflate(layoutRes, null);

            TextView key = (TextView) view.findViewById(R.id.key);
            SuggestionResult.SuggestionInfo item = suggestions.get(position);
            key.setText(item.key);

            return view;
        }
    }

    /**
     * EventBus calls this on the main thread; an empty or missing city name leaves cityName
     * unchanged.
     */
    public void onEventMainThread(LocationChangeEvent event) {
        Log.d(logTag, "onEventMainThread " + event);
        if (mapHelper == null || TextUtils.isEmpty(mapHelper.getCityName())) {
            return;
        }
        cityName = mapHelper.getCityName();
        Log.i(logTag, "mCityName=" + cityName);
    }
}
