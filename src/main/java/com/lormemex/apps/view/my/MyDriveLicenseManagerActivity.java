/*
 * Shows the signed-in user's driver-license status from a single server request and, depending on
 * the reply, a filled-in license card, an under-review notice or a prompt to start authentication.
 * onCreate inflates the layout and calls initViews, which binds the back button, shows the loading
 * view and calls loadLicense. loadLicense's callback picks which layouts are visible from three
 * reply fields: licenseCode, status and expired. The update and start-authentication buttons both
 * open MyDriverLicenseAuthActivity and close this screen.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.DriverLicenseResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyDriveLicenseManagerActivity extends Activity {

	private static final String logTag = LogUtil.tagFor(MyDriveLicenseManagerActivity.class);

	private ViewHelper views;
	
	/**
	 * Loading view from the layout; assigned in initViews before the first request so the request
	 * callback can show a retry prompt or hide it.
	 */
	LoadingDialog loadingDialog;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_drive_license_manager);
		this.views = new ViewHelper(this);
		initViews(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews(Bundle savedInstanceState) {
		new ClickBinder(views, R.string.title_driver_license_auth)
			.setLeftButton(R.drawable.ic_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingDialog = (LoadingDialog) views.find(R.id.license_loading).getView();
		// The loading view is shown before the first request so it covers the screen while the
		// reply is pending.
		loadingDialog.showLoading();
		loadLicense();
	}

	private void loadLicense() {
		MobileApiProtocol.driverLicenseRequest()
		.setCallback(new ApiCallback<DriverLicenseResponse>() {
			@Override
			public void onResult(String url, DriverLicenseResponse response,
					ResponseStatus rs) {
                // On an error reply a retry prompt is shown whose handler calls loadLicense again,
                // sending a fresh request with the same callback; the loading view stays up in
                // this branch.
                if (MainActivity.isResponseError(response)) {
                	loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {
						@Override
						public void onRetry() {
							loadLicense();
						}
					});
                    return;
                }
                // The loading view is hidden before the empty-reply check, so an empty body shows
                // only the toast.
                loadingDialog.hideLoading();
                if (null==response || null==response.body) {
                    ToastUtil.show(Toast.LENGTH_SHORT, "服务器返回数据为空！");
                    return;
                }else{
                	// A non-null licenseCode selects the license card (info and notice layouts)
                	// and fills its fields from the body; a null one falls through to the review
                	// or no-license layouts.
                	if(response.body.licenseCode!=null){
                		views.find(R.id.license_none_layout).gone();
                		views.find(R.id.license_info_layout).visible();
                		views.find(R.id.license_notice_layout).visible();
                		views.find(R.id.license_ok_layout).gone();
                		views.find(R.id.license_review_layout).gone();
                        views.find(R.id.license_real_name).text(response.body.realName);
                        views.find(R.id.license_code).text(response.body.licenseCode);
                        views.find(R.id.license_doc_code).text(response.body.docCode);
                        views.find(R.id.license_car_type).text(response.body.carType);
                        views.find(R.id.license_begin_time).text(response.body.licenseBeginTime);
                        views.find(R.id.license_end_time).text(response.body.licenseEndTime);
                		// Status 2 means an update is under review: the notice says so and the
                		// end-time field gets the ARGB color 0xff1bcbec.
                		if(response.body.status==2){
                			//审核中
                    		views.find(R.id.license_notice_text).text("已提交驾照更新，请等待审核。");
                    		views.find(R.id.license_end_time).textColor(0xff1bcbec);
                		}else{
                			// An expired value above 1 shows the notice and the update button: 2
                			// gives the about-to-expire text, any larger value the expired text
                			// plus the recolored end time. For example expired = 3 shows the
                			// expired text. A value of 1 or less hides the notice and shows the OK
                			// layout instead.
                			if(response.body.expired>1){
                				//过期
                				if(response.body.expired==2){
                					//即将过期
                                    views.find(R.id.license_notice_text).text("驾照即将过期");
                				}else{
                					//已经过期
                                    views.find(R.id.license_notice_text).text("驾照已过期");
                					views.find(R.id.license_end_time).textColor(0xff1bcbec);
                				}
        						// Passes isUpdate = true, which the auth screen reads to pick its
        						// update title, then finishes this screen so it is not left
        						// beneath.
        						views.find(R.id.license_update).visible().clicked(new View.OnClickListener() {
        			                @Override
        			                public void onClick(final View v) {
        			                	 startActivity(new Intent(MyDriveLicenseManagerActivity.this,
     	                                		MyDriverLicenseAuthActivity.class)
     	                                		.putExtra("isUpdate", true));
        			                	finish();
        			                }
        			         });
                                
                			}else{
                				views.find(R.id.license_notice_layout).gone();
            					views.find(R.id.license_ok_layout).visible();
                			}
                		}
                	}else{
                		// No license on file but status 2: the review layout replaces both the
                		// no-license and info layouts.
                		if(response.body.status==2){
                        	//审核中
                    		views.find(R.id.license_notice_layout).gone();
                    		views.find(R.id.license_ok_layout).visible();
                			views.find(R.id.license_none_layout).gone();
                			views.find(R.id.license_info_layout).gone();
                			views.find(R.id.license_review_layout).visible();
                		}else{
                    		views.find(R.id.license_none_layout).visible();
                    		views.find(R.id.license_info_layout).gone();
                			views.find(R.id.license_review_layout).gone();
                			// No license and not under review: the auth screen is opened without
                			// isUpdate, so it falls back to its default authentication title.
                			views.find(R.id.license_goto_auth).clicked(new View.OnClickListener() {
                				
    							@Override
    							public void onClick(View arg0) {
    								startActivity(new Intent(MyDriveLicenseManagerActivity.this,
    										MyDriverLicenseAuthActivity.class));
    			                	finish();
    							}
    						});
                		}
                	}
                }
            }
        })
        .execute(views);
	}

}
