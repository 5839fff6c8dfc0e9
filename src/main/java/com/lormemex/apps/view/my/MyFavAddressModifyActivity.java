/*
 * Lets the user choose a place by typing into an autocomplete field, then returns its name and
 * coordinates to the caller. Each non-empty text change sends a Baidu suggestion query for the
 * configured city. Results arrive in onGetSuggestionResult, which refills the custom adapter.
 * Picking an entry passes it to returnResult, which sets the result and closes the screen only
 * when the entry carries a point. The SuggestionSearch instance is created in initViews and
 * destroyed in onDestroy.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lormemex.apps.R;

import java.util.ArrayList;

import unnamed.AppConfig2;
import unnamed.LogUtil;
import unnamed.ClickBinder;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyFavAddressModifyActivity extends Activity implements OnGetSuggestionResultListener {
	private ViewHelper viewFinder;
	private SuggestionSearch suggestionSearch = null;
	private AutoCompleteTextView addressInput = null;
	/**
	 * Holds the last non-empty text sent as a suggestion query.
	 */
	private String keyword;

	private SuggestionAdapter adapter = null;
	/**
	 * Read from the intent only to choose the default title: 0 or less picks the add title,
	 * otherwise the modify title.
	 */
	private long favoriteId;

	private static final String TAG = LogUtil.tagFor(MyFavAddressModifyActivity.class);


	/**
	 * A null content or a favoriteId of 0 or less is left out of the intent, so the receiver reads
	 * null and 0. Only the first request code is used; with one, the result reaches the caller's
	 * onActivityResult.
	 */
	public static void start(Activity context, String title, String content, long favoriteId, int... reqCodes) {
		Intent starter = new Intent(context, MyFavAddressModifyActivity.class);
		starter.putExtra("title", title);
		if (content != null) {
			starter.putExtra("content", content);
		}
		if (favoriteId > 0) {
			starter.putExtra("favoriteId", favoriteId);
		}
		if (reqCodes != null && reqCodes.length > 0) {
			context.startActivityForResult(starter, reqCodes[0]);
		} else {
			context.startActivity(starter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fav_address_modify);
		viewFinder = new ViewHelper(this);

		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		favoriteId = getIntent().getLongExtra("favoriteId", 0);

		if (content != null) {
			// The text is set before the TextWatcher is added, so prefilled content does not
			// trigger a suggestion query.
			viewFinder.id(R.id.input_keyword).text(content);
		}
		if (TextUtils.isEmpty(title)) {
			if (favoriteId <= 0) {
				title = "添加用车地点";
			} else {
				title = "修改用车地点";
			}
		}
		Log.i(TAG, "initDisplay title=" + title + " content=" + content);

		new ClickBinder(viewFinder, title).setLeftButton(R.drawable.actionbar_btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(this);
		addressInput = (AutoCompleteTextView) findViewById(R.id.input_keyword);
		adapter = new SuggestionAdapter(this, R.layout.suggestion_item);
		addressInput.setAdapter(adapter);
		// A threshold of 1 lets the dropdown appear after a single typed character.
		addressInput.setThreshold(1);

		addressInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Clearing the field sends no query, so the previous suggestions stay in the
				// adapter.
				if (cs.length() > 0) {
					keyword = cs.toString();
					suggestionSearch.requestSuggestion(new SuggestionSearchOption()
							.keyword(keyword)
							.city(!TextUtils.isEmpty(AppConfig2.cityName) ? AppConfig2.cityName : "北京市"));
				}
			}
		});

		addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// getItemAtPosition goes through the adapter's getItem, which returns a
				// SuggestionInfo, so this cast matches.
				SuggestionResult.SuggestionInfo loc = (SuggestionResult.SuggestionInfo) adapterView.getItemAtPosition(i);
				addressInput.setText(loc.key);
				returnResult(loc);
			}
		});
	}

	/**
	 * An entry without a point shows a toast and keeps the screen open. Otherwise the caller
	 * receives "name", "latitude" and "longitude" with RESULT_OK.
	 */
	public void returnResult(SuggestionResult.SuggestionInfo loc) {
		Intent intent = new Intent();
		if (loc != null && loc.pt != null) {
			intent.putExtra("name", loc.key);
			intent.putExtra("latitude", loc.pt.latitude);
			intent.putExtra("longitude", loc.pt.longitude);
			setResult(Activity.RESULT_OK, intent);

			finish();
		} else {
			ToastUtil.show(0, "无法获取经纬度，请重新选择！");
		}
	}

	@Override
	protected void onDestroy() {
		suggestionSearch.destroy();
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

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null response keeps the current list unchanged rather than clearing it.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		adapter.clear();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			// Entries without a key are skipped because getView displays the key.
			if (info.key != null) {
				adapter.addItem(info);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps suggestions in its own list. clear, getCount and getItem are overridden to use that
	 * list instead of ArrayAdapter's internal storage.
	 */
	public class SuggestionAdapter extends ArrayAdapter {
		private ArrayList<SuggestionResult.SuggestionInfo> items = new ArrayList<SuggestionResult.SuggestionInfo>();
		private LayoutInflater inflater;
		private int layoutResId;

		public SuggestionAdapter(Context context, int resource) {
			super(context, resource);

			layoutResId = resource;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void clear() {
			// Only empties the list. The caller must call notifyDataSetChanged afterwards, as
			// onGetSuggestionResult does.
			items.clear();
		}

		public void addItem(SuggestionResult.SuggestionInfo info) {
			items.add(info);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public SuggestionResult.SuggestionInfo getSuggestion(int index) {
			return items.get(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(layoutResId, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(getSuggestion(position).key);
			return view;
		}

		@Override
		public Object getItem(int position) {
			return getSuggestion(position);
		}
	}
}
