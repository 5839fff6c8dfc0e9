/*
 * Shows the invoiceable amount handed in by the caller, enables the new-invoice button only when
 * that amount is positive, and links to the invoice record screen. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy. While registered, each WalletInfoChangeEvent
 * reloads user info from the server. A successful reload stores the body in AppConfig2 and
 * replaces the shown amount with the parsed invoiceAmt.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.UserInfo;
import com.lormemex.apps.bean.resp.UserInfoResponse;
import com.lormemex.apps.event.WalletInfoChangeEvent;
import com.lormemex.apps.view.MainActivity;

import unnamed.DistanceFormatter;
import unnamed.MobileApiProtocol;
import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ResponseStatus;
import de.greenrobot.event.EventBus;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.ClickBinder;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyBillManagerActivity extends Activity {
	private ViewHelper viewFinder;
	/**
	 * Set from the "invoiceAmt" extra, then overwritten by each server refresh; the new-invoice
	 * click handler reads it at click time.
	 */
	long invoiceAmount;

	private static final String TAG = LogUtil.tagFor(MyBillManagerActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bill_manager);
		// Must stay paired with the unregister in onDestroy, or the bus keeps delivering events to
		// a destroyed activity.
		EventBus.getDefault().register(this);
		viewFinder = new ViewHelper(this);

		initViews(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initViews(Bundle savedInstanceState) {
		new ClickBinder(viewFinder, R.string.title_my_bill_manager)
		    .setLeftButton(R.drawable.actionbar_btn_back, new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    finish();
			    }
		    }).setRightText("开票记录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyBillManagerActivity.this, MyBillRecordActivity.class));
			}
		});

		// A missing extra yields 0, which takes the disabled branch below.
		invoiceAmount = getIntent().getLongExtra("invoiceAmt", 0);
		if (invoiceAmount <= 0) {
			viewFinder.id(R.id.new_bill).enabled(false);
		} else {
			viewFinder.id(R.id.new_bill).enabled(true).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-checked on click because a refresh may have changed the amount, e.g. to
					// 0, after the button was enabled.
					if (invoiceAmount <= 0) {
						ToastUtil.show(0, "金额为0，不能开发票！");
					} else {
						MyBillNewActivity.start(MyBillManagerActivity.this, invoiceAmount);
					}
				}
			});
		}

		viewFinder.id(R.id.bill_amount).text(DistanceFormatter.format(invoiceAmount, false));
	}

	private void updateInvoiceAmount(UserInfo userInfo) {
		this.invoiceAmount = parseAmount(userInfo.invoiceAmt);
		viewFinder.id(R.id.bill_amount).text(DistanceFormatter.format(this.invoiceAmount, false));
	}

	/**
	 * Returns 0 for null, empty or non-integer text: "1500" gives 1500, while "15.00" throws, is
	 * printed and leaves 0.
	 */
	static long parseAmount(String val) {
		long ret = 0;
		if (!TextUtils.isEmpty(val)) {
			try {
				ret = Long.parseLong(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * The dialog is cancelled before the response is checked. An error response or a missing body
	 * leaves the current amount unchanged.
	 */
	private void loadUserInfo() {
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this);
		MobileApiProtocol.userInfoRequest().setCallback(new ApiCallback<UserInfoResponse>() {
			@Override
			public void onResult(String url, UserInfoResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				if (!MainActivity.isResponseError(object)) {
					if (object != null && object.body != null) {
						AppConfig2.setUserInfo(object.body);
						updateInvoiceAmount(object.body);
					} else {
						ToastUtil.show(0, "服务器返回数据错误！");
					}
				}
			}
		}).execute(viewFinder);
	}

	/**
	 * EventBus calls onEventMainThread methods on the UI thread, so the dialog and views are
	 * touched from the main thread.
	 */
	public void onEventMainThread(WalletInfoChangeEvent event) {
		Log.d(TAG, "onEventMainThread " + event);
		loadUserInfo();
	}
}
