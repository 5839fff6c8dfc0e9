/*
 * Shows the account settings: the masked phone number and the email from AppConfig2, with one row
 * to change the phone and one to bind an email. The email row opens MyUserInfoModifyActivity, and
 * onActivityResult request code 1 writes the returned "data" extra into the stored user info and
 * saves it with setUserInfo. The phone text is refreshed again in onResume.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormemex.apps.R;

import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.LogUtil;
import unnamed.PhoneMasker;
import unnamed.ViewHelper;

public class MySetupAccoutActivity extends Activity 
{
    private static final String TAG = LogUtil.tagFor(MySetupAccoutActivity.class);
    
    private ViewHelper viewFinder;
    
	 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_setup_account);

        viewFinder = new ViewHelper(this);

        initViews(savedInstanceState);        
    }
    
	private void initViews(Bundle savedInstanceState) {
		new ClickBinder(viewFinder, R.string.title_header_setup)
		.setLeftButton(R.drawable.title_back, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viewFinder.find(R.id.account).setText(PhoneMasker.mask(AppConfig2.getPhone(),3, 6, true));
		// With no user info, the email field is left blank.
		viewFinder.find(R.id.email).setText(AppConfig2.userInfo != null ? AppConfig2.userInfo.email : "");
		viewFinder.find(R.id.setup_phone).setClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
					    	// This screen is started without a result, so a phone change made
					    	// there shows up only through the refresh in onResume.
					    	startActivity(new Intent(MySetupAccoutActivity.this, MySetupPhoneAuthMethodActivity.class));
						}});
		viewFinder.find(R.id.setup_email).setClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							MyUserInfoModifyActivity.start(MySetupAccoutActivity.this, 
									"绑定邮箱", AppConfig2.userInfo != null ? AppConfig2.userInfo.email : null, 3, 1);
						}});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the phone each time the screen returns to the foreground, so a number changed
		// on the phone screen appears without restarting this one.
		viewFinder.find(R.id.account).setText(PhoneMasker.mask(AppConfig2.getPhone(),3, 6, true));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 1:
				// The returned email is applied only when user info exists; otherwise the result
				// is ignored.
				if (AppConfig2.userInfo != null) {
					AppConfig2.userInfo.email = data.getStringExtra("data");
					AppConfig2.setUserInfo(AppConfig2.userInfo);
					viewFinder.find(R.id.email).setText(AppConfig2.userInfo != null ? AppConfig2.userInfo.email : "");
				}				
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
