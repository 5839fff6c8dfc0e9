/*
 * Wallet overview screen. It registers with EventBus in onCreate and unregisters in onDestroy,
 * loads wallet info at start and again on every WalletInfoChangeEvent or DepositChangeEvent, and
 * keeps the last good result in walletInfo. showWalletInfo fills balance, deposit, tubi, coupon
 * count and invoiceable amount, showing the due and refunding deposit lines only when positive.
 * The entry rows open sub-screens, passing values from walletInfo once it has loaded and defaults
 * before that.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.WalletInfo;
import com.lormemex.apps.bean.resp.WalletInfoResponse;
import com.lormemex.apps.event.DepositChangeEvent;
import com.lormemex.apps.event.WalletInfoChangeEvent;
import com.lormemex.apps.widget.LoadingDialog;

import de.greenrobot.event.EventBus;
import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.DistanceFormatter;
import unnamed.MobileApiProtocol;
import unnamed.MoneyFormatter;
import unnamed.ResponseStatus;
import unnamed.ViewHelper;

/**
 * 我的钱包：余额、押金、途币、优惠券、可开票金额，以及各自的入口
 */
public class MyWalletActivity extends Activity {

	private ViewHelper viewFinder;

	/**
	 * Full-page loader: shown for each request, hidden on success, turned into a retry prompt on
	 * failure.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Null until the first successful load; click handlers test it before reading fields, and a
	 * later failed load leaves the previous value in place.
	 */
	private WalletInfo walletInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		// Paired with the unregister in onDestroy; the two onEventMainThread methods below are the
		// subscribers it enables.
		EventBus.getDefault().register(this);
		viewFinder = new ViewHelper(this);
		initViews();
		loadWalletInfo();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initViews() {
		new ClickBinder(viewFinder, "我的钱包").setLeftButton(R.drawable.btn_back_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingDialog = (LoadingDialog) viewFinder.find(R.id.loading_dialog).getView();

		viewFinder.find(R.id.wallet_balance_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyWalletBalanceActivity.class));
			}
		});
		viewFinder.find(R.id.wallet_record_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyWalletRechargeRecordActivity.class));
			}
		});
		viewFinder.find(R.id.wallet_deposit_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this, MyWalletDepositActivity.class);
				if (walletInfo != null) {
					// Deposit screen gets deposit, amount due and blocked amount as "left", "need"
					// and "blockAmount"; before the first load no extras are added.
					intent.putExtra("left", walletInfo.depositAmount);
					intent.putExtra("need", walletInfo.rechargeDeposit);
					intent.putExtra("blockAmount", walletInfo.blockAmount);
				}
				startActivity(intent);
			}
		});
		viewFinder.find(R.id.wallet_tubi_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, TubiActivity.class)
						.putExtra("tubi", walletInfo != null ? walletInfo.tubi : null));
			}
		});
		viewFinder.find(R.id.wallet_tubi_record_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyTubiRecordActivity.class));
			}
		});
		viewFinder.find(R.id.wallet_coupon_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyWalletCouponActivity.class));
			}
		});
		viewFinder.find(R.id.wallet_exchange_coupon_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyWalletExchangeCouponActivity.class));
			}
		});
		viewFinder.find(R.id.wallet_invoice_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyBillManagerActivity.class)
						.putExtra("invoiceAmt", walletInfo != null ? MyBillManagerActivity.parseAmount(walletInfo.invoiceAmt) : 0L));
			}
		});
	}

	private void loadWalletInfo() {
		loadingDialog.showLoading();
		MobileApiProtocol.walletInfoRequest().setCallback(new ApiCallback<WalletInfoResponse>() {
			@Override
			public void onResult(String url, WalletInfoResponse object, ResponseStatus status) {
				// Success here is an explicit retCode "0000" with a body, checked directly instead
				// of through MainActivity.isResponseError.
				if (object != null && "0000".equals(object.retCode) && object.body != null) {
					loadingDialog.hideLoading();
					walletInfo = object.body;
					showWalletInfo(walletInfo);
				} else {
					// Any other outcome, including a null response, shows the retry prompt;
					// retrying calls loadWalletInfo again, which first puts the loader back.
					loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {
						@Override
						public void onRetry() {
							loadWalletInfo();
						}
					});
				}
			}
		}).execute(viewFinder);
	}

	private void showWalletInfo(WalletInfo info) {
		viewFinder.find(R.id.wallet_balance).text(MoneyFormatter.format(info.accountBalance) + "元");
		viewFinder.find(R.id.wallet_deposit).text(DistanceFormatter.format(info.depositAmount, false));
		// E.g. rechargeDeposit 0 hides the due line, while any positive value shows it with its
		// prefix; blockAmount is handled the same way below.
		if (info.rechargeDeposit > 0) {
			viewFinder.find(R.id.wallet_deposit_need).text("待缴" + DistanceFormatter.format(info.rechargeDeposit, false)).visible();
		} else {
			viewFinder.find(R.id.wallet_deposit_need).gone();
		}
		if (info.blockAmount > 0) {
			viewFinder.find(R.id.wallet_deposit_block).text("退还中" + DistanceFormatter.format(info.blockAmount, false)).visible();
		} else {
			viewFinder.find(R.id.wallet_deposit_block).gone();
		}
		viewFinder.find(R.id.wallet_tubi).text(MoneyFormatter.format(info.tubi));
		// TextUtils.isEmpty covers both null and "", so a missing coupon count shows as 0.
		viewFinder.find(R.id.wallet_coupon).text((TextUtils.isEmpty(info.couponAmt) ? "0" : info.couponAmt) + "张");
		// Same parseAmount conversion as the invoice-row extra, so the shown amount and the passed
		// extra agree.
		viewFinder.find(R.id.wallet_invoice).text(DistanceFormatter.format(MyBillManagerActivity.parseAmount(info.invoiceAmt), false));
	}

	/**
	 * Posted by MyBillNewActivity and MyWalletBalanceActivity; each one triggers a full reload
	 * with the loader.
	 */
	public void onEventMainThread(WalletInfoChangeEvent event) {
		loadWalletInfo();
	}

	/**
	 * Deposit changes trigger the same full reload.
	 */
	public void onEventMainThread(DepositChangeEvent event) {
		loadWalletInfo();
	}
}
