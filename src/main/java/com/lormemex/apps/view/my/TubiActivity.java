/*
 * Displays the tubi balance from two sources in turn. initViews first shows the "tubi" string
 * extra if it is non-empty. loadData then requests the wallet info, and a "0000" reply with a body
 * overwrites the same view with the server's value. Failed or other replies are ignored silently,
 * leaving the extra's value or the layout text in place.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.WalletInfo;
import com.lormemex.apps.bean.resp.WalletInfoResponse;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.MobileApiProtocol;
import unnamed.MoneyFormatter;
import unnamed.ResponseStatus;
import unnamed.ViewHelper;

/**
 * 途币余额
 */
public class TubiActivity extends Activity {

    @SuppressWarnings("unused")
	private static final String TAG = TubiActivity.class.getSimpleName();
    private ViewHelper viewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tubi);
        viewHelper = new ViewHelper(this);
        initViews();
        loadData();
    }

    private void initViews() {
    	new ClickBinder(viewHelper, "途币").setLeftButton(R.drawable.btn_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    	
    	String tubi = getIntent().getStringExtra("tubi");
    	// A missing or empty extra leaves the layout's text until the request returns.
    	if(!TextUtils.isEmpty(tubi)){
    		viewHelper.find(R.id.tubi).setText(MoneyFormatter.format(tubi));
    	}
    }

    private void loadData() {
    	fetchWalletInfo();
    }

    private void showTubi(WalletInfo walletInfo) {
        // A null wallet info is skipped, so the view keeps its last text.
        if (walletInfo != null) {
        	viewHelper.find(R.id.tubi).setText(MoneyFormatter.format(walletInfo.tubi));
        }
    }
    
    private void fetchWalletInfo() {
        MobileApiProtocol.walletInfoRequest().setCallback(new ApiCallback<WalletInfoResponse>() {
            @Override
            public void onResult(String url, WalletInfoResponse object, ResponseStatus status) {
                // Only a non-null reply with return code "0000" and a body updates the view;
                // nothing is shown for other results.
                if (object != null && object.retCode.equals("0000")) {
                    if (object.body != null) {
                        showTubi(object.body);
                    }
                }
            }
        }).execute(viewHelper);
    }
}
