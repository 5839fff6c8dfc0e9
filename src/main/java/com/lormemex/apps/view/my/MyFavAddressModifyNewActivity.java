/*
 * Lets the user pick a car-use location by typing into an address box that suggests places from
 * Baidu POI search. Each non-empty edit starts a city search. The search listener refills
 * PoiAdapter with the results, and the AutoCompleteTextView shows them as a dropdown. Picking a
 * suggestion returns its name, address and coordinates to the caller as the activity result and
 * closes the screen. The PoiSearch instance is created in initViews and released in onDestroy.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lormemex.apps.R;

import java.util.ArrayList;

import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.LogUtil;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 添加用车地点页面
 */
public class MyFavAddressModifyNewActivity extends Activity 
{
	private static final String TAG = LogUtil.tagFor(MyFavAddressModifyNewActivity.class);

	private ViewHelper viewFinder;
	
	private PoiSearch poiSearch = null;
	private AutoCompleteTextView addressInput = null;
	private PoiAdapter suggestionAdapter = null;
	private String keyword;
	private long favoriteId;
	/**
	 * Extras are added only when present: content only for a non-null address, and favoriteId only
	 * when positive. Without favoriteId the screen reads 0 and treats the visit as an add. Only
	 * the first request code is used; with none, the activity is started without a result, so the
	 * picked location never reaches the caller.
	 */
	public static void start(final Activity context, final String title, String address,long favoriteId,int... requestCodes){
		Intent intent = new Intent(context, MyFavAddressModifyNewActivity.class);
		intent.putExtra("title", title);
		if(address!=null){
			intent.putExtra("content", address);
		}
		if(favoriteId>0){
			intent.putExtra("favoriteId", favoriteId);
		}
		if(requestCodes!=null && requestCodes.length>0){
			context.startActivityForResult(intent, requestCodes[0]);
		}
		else{
			context.startActivity(intent);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fav_address_modify_new);

        viewFinder = new ViewHelper(this);

        initViews(savedInstanceState);
        
    }

	private void initViews(Bundle savedInstanceState) {
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		favoriteId = getIntent().getLongExtra("favoriteId",0);
        if(content!=null){
        	viewFinder.find(R.id.desc).setText(content);
    	}
        // An explicit title wins; otherwise the title depends on favoriteId, giving the add title
        // for 0 or less and the modify title for a positive id.
        if(TextUtils.isEmpty(title)){
        	if(favoriteId<=0){
        		title = "添加用车地点";
        	}
        	else{
        		title = "修改用车地点";
        	}
        }
        Log.i(TAG, "initDisplay title="+title+" content="+content);
        new ClickBinder(viewFinder, title)
		.setLeftButton(R.drawable.title_back, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        
        poiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener poiListener =new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				if (result != null) {
					if (result.getAllPoi() != null) {
						// The adapter is cleared before filling so each search replaces earlier
						// suggestions instead of adding to them.
						suggestionAdapter.clear();
						for (PoiInfo suggetion:result.getAllPoi()) {
							// Nameless entries are dropped because PoiAdapter.getView reads
							// item.name.length() to place its spans and would fail on null.
							if (suggetion.name == null) {
			    				continue;
			    			}	    			
			    			
			    			suggestionAdapter.addItem(suggetion);
						}
						suggestionAdapter.notifyDataSetChanged();
					}                                
				}
			}

			public void onGetPoiDetailResult(PoiDetailResult result) {
				
			}
			
			public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
				
		}
		};
		poiSearch.setOnGetPoiSearchResultListener(poiListener);
		addressInput = (AutoCompleteTextView)findViewById(R.id.desc);
		// The adapter is built before the text watcher is attached, so it exists by the time the
		// first search result reaches the listener.
		suggestionAdapter = new PoiAdapter(this, R.layout.poi_suggetion);
		addressInput.setAdapter(suggestionAdapter);
		// A threshold of 1 lets the dropdown open after a single typed character, matching the
		// watcher that searches on any non-empty text.
		addressInput.setThreshold(1);
		addressInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				 // Every change that leaves text searches again, in the configured city or in
				 // Beijing when none is set. Clearing the box sends nothing and leaves the old
				 // suggestions in place.
				 if (cs.length() > 0){
					 keyword = cs.toString();
					 poiSearch.searchInCity(new PoiCitySearchOption()
					 	.city(!TextUtils.isEmpty(AppConfig2.cityName) ? AppConfig2.cityName : "北京市")
					 	.keyword(keyword));
				 }
			}
			
		});
		
		addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes through PoiAdapter.getItem, which returns the PoiInfo
				// from the adapter's own list, so the cast holds.
				PoiInfo info = (PoiInfo) parent.getItemAtPosition(position);
				addressInput.setText(info.name);
				finishWithLocation(info);
			}
		});
    }


	public void finishWithLocation(PoiInfo info){
		Intent intent = new Intent();
		// Without coordinates, the toast asks the user to choose again and the screen stays open
		// with no result set.
		if (info == null || info.location == null) {
            ToastUtil.show(0, "无法获取经纬度，请重新选择！");
		} else {
			// The caller reads the keys name, desc (the address), latitude and longitude.
			intent.putExtra("name", info.name);
			intent.putExtra("desc", info.address);
			intent.putExtra("latitude", info.location.latitude);
			intent.putExtra("longitude", info.location.longitude);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Keeps suggestions in its own list; getCount, getItem and getView all read that list, so
	 * ArrayAdapter's built-in storage stays empty. clear and addItem change only that list, so the
	 * caller must call notifyDataSetChanged afterwards.
	 */
	public class PoiAdapter extends ArrayAdapter{
		private ArrayList<PoiInfo> items = new ArrayList<PoiInfo>();
		private int layoutResId;
		private LayoutInflater inflater;
		
		@Override
		public Object getItem(int position) {
			return getPoi(position);
		}

		public PoiAdapter(Context context, int layoutResourceId) {
			super(context, layoutResourceId);
			layoutResId = layoutResourceId;
			inflater = LayoutInflater.from(context);
		}
		
		public void clear(){
			items.clear();
		}
		
		public void addItem(PoiInfo tip){
			items.add(tip);
		}

		@Override
		public int getCount() {
			return (items != null ? items.size() : 0);
		}
		
		public PoiInfo getPoi(int index) {
			return (items != null ? items.get(index) : null);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not reused.
			View view = inflater.inflate(layoutResId, null);
			TextView poidesc = (TextView)view.findViewById(R.id.poi_desc);
			PoiInfo item = getPoi(position);
			// The name keeps the normal style, while everything from the end of the name to the
			// end of the text is gray and 0.857 size. For name "Park" and address "Road 1", the
			// text "Park - Road 1" is styled from index 4 to 13.
			String text = item.name + " - "+item.address;
			SpannableString styledText = new SpannableString(text);
			styledText.setSpan(new ForegroundColorSpan(0xFF666666), item.name.length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new RelativeSizeSpan(0.857f), item.name.length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			poidesc.setText(styledText);					
			return view;
		}
	}

    @Override
    protected void onDestroy()
    {
    	// The search instance is destroyed before the superclass teardown.
    	poiSearch.destroy();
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


}
