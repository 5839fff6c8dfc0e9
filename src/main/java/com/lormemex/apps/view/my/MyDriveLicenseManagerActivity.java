package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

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
	
	LoadingDialog loadingDialog;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903084);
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
		new ClickBinder(views, 2131165196)
			.setLeftButton(2130837598, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingDialog = (LoadingDialog) views.find(2131099915).getView();
		loadingDialog.showLoading();
		loadLicense();
	}

	private void loadLicense() {
		MobileApiProtocol.driverLicenseRequest()
		.setCallback(new ApiCallback<DriverLicenseResponse>() {
			@Override
			public void onResult(String url, DriverLicenseResponse response,
					ResponseStatus rs) {
                if (MainActivity.isResponseError(response)) {
                	loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {
						@Override
						public void onRetry() {
							loadLicense();
						}
					});
                    return;
                }
                loadingDialog.hideLoading();
                if (null==response || null==response.body) {
                    ToastUtil.show(Toast.LENGTH_SHORT, "服务器返回数据为空！");
                    return;
                }else{
                	if(response.body.licenseCode!=null){
                		views.find(2131099905).gone();
                		views.find(2131099907).visible();
                		views.find(2131099908).visible();
                		views.find(2131099910).gone();
                		views.find(2131099912).gone();
                        views.find(2131099898).text(response.body.realName);
                        views.find(2131099899).text(response.body.licenseCode);
                        views.find(2131099900).text(response.body.docCode);
                        views.find(2131099901).text(response.body.carType);
                        views.find(2131099902).text(response.body.licenseBeginTime);
                        views.find(2131099903).text(response.body.licenseEndTime);
                		if(response.body.status==2){
                			//审核中
                    		views.find(2131099909).text("已提交驾照更新，请等待审核。");
                    		views.find(2131099903).textColor(0xff1bcbec);
                		}else{
                			if(response.body.expired>1){
                				//过期
                				if(response.body.expired==2){
                					//即将过期
                                    views.find(2131099909).text("驾照即将过期");
                				}else{
                					//已经过期
                                    views.find(2131099909).text("驾照已过期");
                					views.find(2131099903).textColor(0xff1bcbec);
                				}
        						views.find(2131099911).visible().clicked(new View.OnClickListener() {
        			                @Override
        			                public void onClick(final View v) {
        			                	 startActivity(new Intent(MyDriveLicenseManagerActivity.this,
     	                                		MyDriverLicenseAuthActivity.class)
     	                                		.putExtra("isUpdate", true));
        			                	finish();
        			                }
        			         });
                                
                			}else{
                				views.find(2131099908).gone();
            					views.find(2131099910).visible();
                			}
                		}
                	}else{
                		if(response.body.status==2){
                        	//审核中
                    		views.find(2131099908).gone();
                    		views.find(2131099910).visible();
                			views.find(2131099905).gone();
                			views.find(2131099907).gone();
                			views.find(2131099912).visible();
                		}else{
                    		views.find(2131099905).visible();
                    		views.find(2131099907).gone();
                			views.find(2131099912).gone();
                			views.find(2131099906).clicked(new View.OnClickListener() {
                				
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
