/*
 * Manages the user's favorite addresses: fixed home and company slots plus a pull-to-refresh list
 * of self-defined entries, all loaded from one server request. Each tap opens
 * MyFavAddressModifyNewActivity with 1 (home), 2 (company) or 3 (list or new entry) as the last
 * argument. These are the values onActivityResult branches on. That handler writes the returned
 * name, description and coordinates into homeAddress, companyAddress or selectedAddress.
 * saveAddress then adds the entry when its favoriteId is 0 and updates it otherwise.
 * selectedAddress is shared between the click handlers and onActivityResult, so it must be set or
 * cleared before the edit screen opens.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.FavoriteAddress;
import com.lormemex.apps.bean.resp.FavoriteAddressIdResponse;
import com.lormemex.apps.bean.resp.FavoriteAddressResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import java.util.Arrays;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.ListItemBinder;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ItemListAdapter;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyFavAddressManagerActivity extends Activity {
	
	private static final String logTag = LogUtil.tagFor(MyFavAddressManagerActivity.class);

	private ViewHelper views;

	/**
	 * Loading view from the layout; shown in initViews before the first load and hidden only after
	 * a reply with a body.
	 */
	LoadingDialog loadingDialog;
	
	PullToRefreshListView addressList;
	
	/**
	 * Adapter over the self-defined addresses, keyed by favoriteId as a string; deleteAddress
	 * finds rows by that key.
	 */
	ItemListAdapter<FavoriteAddress> adapter;
	
	/**
	 * Last reply that had a body; the home and company handlers read it to pre-fill the edit
	 * screen.
	 */
	FavoriteAddressResponse addressResponse;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fav_address_manager);
		this.views = new ViewHelper(this);
		initViews(savedInstanceState);
	}
	
	private void initViews(Bundle savedInstanceState) {
        new ClickBinder(views, R.string.title_my_fav_address)
            .setLeftButton(R.drawable.ic_title_back, new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        			finish();
        		}
        	})
        	.setRightButton(R.drawable.ic_title_add, new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        			// Clearing selectedAddress makes the result handler build a new
        			// FavoriteAddress, so the add button never edits an existing row.
        			selectedAddress = null;
        			MyFavAddressModifyNewActivity.start(MyFavAddressManagerActivity.this, null, null, 0L, 3);
        		}
        	});
        
        loadingDialog = (LoadingDialog) views.find(R.id.fav_loading).getView();
        loadingDialog.showLoading();
        
        addressList = (PullToRefreshListView) views.find(R.id.fav_address_list).getView();
        
		adapter = new ItemListAdapter<FavoriteAddress>(this, addressList.getRefreshableView()
        		, R.layout.item_my_fav_address
        		, new ListItemBinder<FavoriteAddress>() {

					@Override
					public String getKey(FavoriteAddress itemInfo) {
						// The key is the decimal id, e.g. favoriteId 42 gives "42", the same
						// format deleteAddress builds for indexOfId.
						return itemInfo.favoriteId+"";
					}

					@Override
					public void bindView(ViewHelper views
							, final FavoriteAddress itemInfo
							, int position
							, View convertView
							, ViewGroup parent) {
						// 填充模板数据
						views.find(R.id.fav_item_address).text(itemInfo.address);
						views.find(R.id.fav_item_desc).text(itemInfo.description);
						// Entries with favoriteId 0 or below get no delete button; the listener is
						// still bound but stays hidden.
						if(itemInfo.favoriteId<=0){
							views.find(R.id.fav_item_delete).gone();
						}else{
							views.find(R.id.fav_item_delete).visible();
						}
						// 删除地址按钮事件绑定
						views.find(R.id.fav_item_delete).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								deleteAddress(itemInfo.favoriteId);
							}
						});
					}
        });
        addressList.setAdapter(adapter);
        addressList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	refresh();
            }

            // Pull-up does nothing; only pull-down reloads the list.
            @Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
        });
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // subtract headerview count
                int trueIndex = position
                        - addressList.getRefreshableView()
                        .getHeaderViewsCount();
                FavoriteAddress addr = adapter.getItem(trueIndex);
                // Only an entry with a positive id is kept for editing; otherwise the result
                // handler creates a new address and saveAddress adds it.
                if (addr != null && addr.favoriteId>0) { 
                	selectedAddress = addr;
                } else {
                	selectedAddress = null;
                }
                // The tapped entry's address and id are passed, or null and 0 when the adapter
                // returned no item.
                MyFavAddressModifyNewActivity.start(
                		MyFavAddressManagerActivity.this
                		, null
                		, addr!=null? addr.address: null
		                , addr!=null? addr.favoriteId: 0L
                		, 3);
            }
        });
        //设置家地址和公司地址
        views.find(R.id.fav_home_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //家地址编辑
            	String address = null;
            	// Pre-fills with the home address from the last loaded reply, or null if none was
            	// loaded.
            	if (addressResponse != null &&
	            	addressResponse.body != null &&
	            	addressResponse.body.home !=null ) {
	            	address = addressResponse.body.home.address;
	            }
            	MyFavAddressModifyNewActivity.start(MyFavAddressManagerActivity.this, null,address, 1L, 1);
			}
		});
        views.find(R.id.fav_company_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//公司地址编辑
				String address = null;
            	if (addressResponse != null &&
	            	addressResponse.body != null &&
	            	addressResponse.body.company !=null ) {
	            	address = addressResponse.body.company.address;
	            }
            	MyFavAddressModifyNewActivity.start(MyFavAddressManagerActivity.this, null,address, 2L, 2);
			}
		});
        // Initial load; the same path runs on every pull-down.
        refresh();
	}
	
	private void loadAddresses() {
		
		MobileApiProtocol.myFavoriteAddressRequest()
        .setCallback(new ApiCallback<FavoriteAddressResponse>() {
            @Override
            public void onResult(String url, FavoriteAddressResponse resp
                    , ResponseStatus rs) {
                // The pull indicator is stopped first so it ends on every outcome, error or not.
                addressList.onRefreshComplete();
                // An error reply shows a retry prompt that calls loadAddresses again.
                if (MainActivity.isResponseError(resp)) {
                	loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {
						@Override
						public void onRetry() {
							loadAddresses();
						}
					});
                	return;
                }
                // Only a reply with a body hides the loading view, is stored for pre-filling and
                // is displayed.
                if (null!=resp && null!=resp.body) {
                	loadingDialog.hideLoading();
                	addressResponse = resp;
                    showAddresses(resp);
                }else{
                    ToastUtil.show(Toast.LENGTH_SHORT, "服务器返回数据错误！");
                }
            }
        })
        .execute(views);
	
	}
	
	private void showAddresses(FavoriteAddressResponse resp){
		// Each section is optional: a missing home or company keeps the text and field from any
		// earlier load.
		if(resp.body.home!=null){
			//显示家地址
			views.find(R.id.fav_home_address).text(resp.body.home.address);
			views.find(R.id.fav_home_desc).text(resp.body.home.description);
			this.homeAddress = resp.body.home;
		}
		if(resp.body.company!=null){
			//显示公司地址
			views.find(R.id.fav_company_address).text(resp.body.company.address);
			views.find(R.id.fav_company_desc).text(resp.body.company.description);
			this.companyAddress = resp.body.company;
		}
		// A present selfDef array replaces the whole list; a null one leaves the current rows in
		// place.
		if(resp.body.selfDef != null){
			 //显示其他地址
	        adapter.clear();
	        adapter.addItems(Arrays.asList(resp.body.selfDef));
	        adapter.notifyDataSetChanged();
		}
	}
	
	private void saveNewAddress(final int addressType, final FavoriteAddress location) {
		// A null location sends nothing.
		if (null != location) {
			Log.e(logTag, "addressType:"+addressType
					+",address:"+location.address
					+",longitude:"+location.longitude
					+",latitude:"+location.latitude);
			 MobileApiProtocol
		        .addFavoriteAddressRequest(addressType
		        		,location.address
		        		,location.description
		        		,location.longitude
		        		,location.latitude)
		        .setCallback(new ApiCallback<FavoriteAddressIdResponse>() {
		            @Override
		            public void onResult(String url, FavoriteAddressIdResponse response
		                    , ResponseStatus rs) {
		                if (MainActivity.isResponseError(response)) {
		                    return;
		                }
		                if (null!=response) {
		                	// Only retCode "0000" counts as success; the list is then reloaded,
		                	// since the new entry's id comes only from the server. Any other code
		                	// shows the server's retMsg.
		                	if("0000".equals(response.retCode)){
		                		ToastUtil.show(0, "添加地址成功");
		                		loadAddresses();
		                	}else{
		                		ToastUtil.show(0, response.retMsg);
		                	}
		                }else{
		                    ToastUtil.show(0, "添加地址失败");
		                }
		            }
		        })
		        .execute(views);
		}
	}
	
	private void deleteAddress(final long favId) {
    	// 请求删除地址
        MobileApiProtocol
        		.deleteFavoriteAddressRequest(favId)
        		.setCallback(new ApiCallback<FavoriteAddressIdResponse>() {
	        		@Override
	        		public void onResult(String url
	                    , FavoriteAddressIdResponse response
	                    , ResponseStatus rs) {
	        			if (MainActivity.isResponseError(response)) {
	        				return;
	        			}
        				// On success the row is removed locally by the key "" + favId, with no
        				// reload.
        				if (null!=response && null!=response.body) {
        					ToastUtil.show(0, "删除地址成功！");
        					adapter.removeItem(adapter.indexOfId("" + favId));
        					adapter.notifyDataSetChanged();
        				} else {
        					ToastUtil.show(0, "删除地址失败！");
        				}
        			}
        		})
        		.execute(views);
    }
	
	/**
	 * The location was already edited in place by onActivityResult, so on success only
	 * notifyDataSetChanged is needed to show the change.
	 */
	private void updateAddress(final FavoriteAddress location){
		MobileApiProtocol.updateFavoriteAddressRequest(
				location.favoriteId
        		,location.address
        		,location.description
        		,location.longitude
        		,location.latitude)
        .setCallback(new ApiCallback<FavoriteAddressIdResponse>() {
            @Override
            public void onResult(String url, FavoriteAddressIdResponse response
                    , ResponseStatus rs) {
            	if (MainActivity.isResponseError(response)) {
            		return;
				}
                if (null!=response) {
                	if("0000".equals(response.retCode)){
                		ToastUtil.show(0, "修改地址成功！");
                		adapter.notifyDataSetChanged();
                	}else{
                		ToastUtil.show(0, response.retMsg);
                	}
                }else{
                    ToastUtil.show(0, "修改地址失败！");
                }
            }
        })
        .execute(views);
	
	}
	
	/**
	 * Home and company entries from the last load, or created by onActivityResult when none had
	 * been loaded.
	 */
	private FavoriteAddress homeAddress;
	
	private FavoriteAddress companyAddress;
	
	/**
	 * Entry chosen for editing from the list, or null when the edit should create a new address.
	 */
	private FavoriteAddress selectedAddress;
	
	private void saveAddress(int addressType,FavoriteAddress location){
		// An id of 0 means the server has not stored the entry yet, so it is added under
		// addressType; any other id is sent as an update.
		if(location.favoriteId==0){
			//保存新的地址
			saveNewAddress(addressType,location);
		}else{
			//修改地址
			updateAddress(location);
		}
	}
	
	private void refresh(){
		loadAddresses();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed edits are ignored; only RESULT_OK results are saved.
		if(Activity.RESULT_OK==resultCode){
        	if(requestCode == 3){
        		String name = data.getStringExtra("name");
             	String desc = data.getStringExtra("desc");
             	// Missing coordinates default to 0.
             	double lat = data.getDoubleExtra("latitude", 0);
             	double lon = data.getDoubleExtra("longitude", 0);
             	// The tapped entry is edited in place so the list row changes as well; otherwise a
             	// new entry is built with favoriteId left as created and saved as new.
             	if(selectedAddress!=null){
             		selectedAddress.address = name;
                	 selectedAddress.description = desc;
                	 selectedAddress.latitude = lat;
                	 selectedAddress.longitude = lon;
             	}else{
             		selectedAddress = new FavoriteAddress();
                	 selectedAddress.address = name;
                	 selectedAddress.description = desc;
                	 selectedAddress.latitude = lat;
                	 selectedAddress.longitude = lon;
             	}
             	saveAddress(3,selectedAddress);
        	}else if(requestCode == 1){
				String name = data.getStringExtra("name");
             	String desc = data.getStringExtra("desc");
             	double lat = data.getDoubleExtra("latitude", 0);
             	double lon = data.getDoubleExtra("longitude", 0);
             	if(homeAddress!=null){
                	 homeAddress.address = name;
                	 homeAddress.description = desc;
                	 homeAddress.latitude = lat;
                	 homeAddress.longitude = lon;
             	}else{
                	 homeAddress = new FavoriteAddress();
                	 homeAddress.address = name;
                	 homeAddress.description = desc;
                	 homeAddress.latitude = lat;
                	 homeAddress.longitude = lon;
             	}
         	//显示家地址
                views.find(R.id.fav_home_address).text(homeAddress.address);
                views.find(R.id.fav_home_desc).text(homeAddress.description);
                saveAddress(1, homeAddress);
                
        	}else if(requestCode == 2){
        		String name = data.getStringExtra("name");
             	String desc = data.getStringExtra("desc");
             	double lat = data.getDoubleExtra("latitude", 0);
             	double lon = data.getDoubleExtra("longitude", 0);
             	if(companyAddress!=null){
                	 companyAddress.address = name;
                	 companyAddress.description = desc;
                	 companyAddress.latitude = lat;
                	 companyAddress.longitude = lon;
             	}else{
                	 companyAddress = new FavoriteAddress();
                	 companyAddress.address = name;
                	 companyAddress.description = desc;
                	 companyAddress.latitude = lat;
                	 companyAddress.longitude = lon;
             	}
         	//显示公司地址
                views.find(R.id.fav_company_address).text(companyAddress.address);
                views.find(R.id.fav_company_desc).text(companyAddress.description);
                // Company follows the same steps as home, using address type 2.
                saveAddress(2,companyAddress);
        	}
        }
		
	}
}
