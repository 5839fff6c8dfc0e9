/*
 * Balance top-up and credit-card binding screen. The balance comes from the "accountBalance" extra
 * or, when absent, from a wallet request. Recharge converts the typed yuan to cents, asks the
 * server for a recharge order, then passes its fields to AliPay for type 1 or PayManager for type
 * 2; pay status 0 posts WalletInfoChangeEvent, which this screen also receives to reload its
 * balance, and closes the screen when forPay is set. Card binding validates the form and posts the
 * same event on success.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.RechargeInfo;
import com.lormemex.apps.bean.resp.RechargeInfoResponse;
import com.lormemex.apps.bean.resp.RequestIdResponse;
import com.lormemex.apps.bean.resp.WalletInfoResponse;
import com.lormemex.apps.event.WalletInfoChangeEvent;
import com.lormemex.apps.view.MainActivity;

import java.math.BigDecimal;

import de.greenrobot.event.EventBus;
import unnamed.AliPay;
import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.LoadingDialog2;
import unnamed.MobileAccountProtocol;
import unnamed.MobileApiProtocol;
import unnamed.MoneyFormatter;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 账户余额：充值（支付宝/微信）与绑定信用卡。
 * forPay 为 true 时由订单支付页打开，充值成功后返回支付页。
 */
public class MyWalletBalanceActivity extends Activity {

	private ViewHelper viewFinder;

	/**
	 * Read from the "forPay" extra; only decides whether a successful payment closes this screen.
	 */
	private boolean forPay;
	/**
	 * 1 matches the zhifubao row and AliPay, 2 the weixin row and PayManager; starts at 1 without
	 * touching the checkboxes, so their first state comes from the layout.
	 */
	private int rechargeType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_balance);
		EventBus.getDefault().register(this);
		viewFinder = new ViewHelper(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initViews() {
		new ClickBinder(viewFinder, "账户余额").setLeftButton(R.drawable.btn_back_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		forPay = getIntent().getBooleanExtra("forPay", false);
		String accountBalance = getIntent().getStringExtra("accountBalance");
		// With the extra, the passed value is shown and no request is made; without it,
		// loadBalance fetches the balance.
		if (accountBalance != null) {
			viewFinder.find(R.id.balance_amount).text(MoneyFormatter.format(accountBalance) + "元");
		} else {
			loadBalance();
		}

		viewFinder.find(R.id.pay_way_zhifubao_container).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRechargeType(1);
			}
		});
		viewFinder.find(R.id.pay_way_weixin_container).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRechargeType(2);
			}
		});
		viewFinder.find(R.id.balance_recharge).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// parseYuan yields 0 for blank or invalid text, so one check rejects empty, zero
				// and negative input, e.g. "0.004" becomes 0 and "-5" becomes -500.
				long amount = parseYuan(viewFinder.find(R.id.balance_recharge_amount).getText().toString());
				if (amount <= 0) {
					ToastUtil.show(0, "请输入充值金额");
					return;
				}
				submitRecharge(amount);
			}
		});

		viewFinder.find(R.id.card_mobile).text(AppConfig2.getPhone());
		viewFinder.find(R.id.card_bind).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindCard();
			}
		});
	}

	private void selectRechargeType(int type) {
		rechargeType = type;
		// Checkboxes act as a pair: for type 1 or 2 exactly one ends up checked.
		viewFinder.find(R.id.pay_way_zhifubao).getCheckBox().setChecked(type == 1);
		viewFinder.find(R.id.pay_way_weixin).getCheckBox().setChecked(type == 2);
	}

	/** 输入的元转为分，无效时为 0 */
	private long parseYuan(String text) {
		try {
			// E.g. "12.5" gives 1250, "12.345" gives 1234, and "abc" throws and returns 0.
			return new BigDecimal(text.trim()).movePointRight(2).longValue();
		} catch (Exception e) {
			return 0;
		}
	}

	private void loadBalance() {
		MobileApiProtocol.walletInfoRequest().setCallback(new ApiCallback<WalletInfoResponse>() {
			@Override
			public void onResult(String url, WalletInfoResponse object, ResponseStatus status) {
				// On failure the old balance text stays, with no message from this method.
				if (!MainActivity.isResponseError(object) && object.body != null) {
					viewFinder.find(R.id.balance_amount).text(MoneyFormatter.format(object.body.accountBalance) + "元");
				}
			}
		}).execute(viewFinder);
	}

	private void submitRecharge(long amount) {
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交");
		MobileApiProtocol.rechargeRequest(amount, rechargeType).setCallback(new ApiCallback<RechargeInfoResponse>() {
			@Override
			public void onResult(String url, RechargeInfoResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				if (!MainActivity.isResponseError(object)) {
					// A success without a body has nothing to pay with, so it stops with a toast.
					if (object.body == null) {
						ToastUtil.show(0, "服务器返回数据错误！");
						return;
					}
					pay(object.body, rechargeType);
				}
			}
		}).execute(viewFinder);
	}

	private void pay(RechargeInfo info, int rechargeType) {
		PayCallback callback = new PayCallback() {
			@Override
			public void onPayResult(int status) {
				// Only status 0 counts as success; any other status just toasts and leaves the
				// balance as it was.
				if (status == 0) {
					ToastUtil.show(0, "充值成功！");
					// This screen is itself subscribed, so the event also runs loadBalance here.
					EventBus.getDefault().post(new WalletInfoChangeEvent());
					// When opened for an order payment, success returns to the caller; otherwise
					// the screen stays open.
					if (forPay) {
						finish();
					}
				} else {
					ToastUtil.show(0, "充值未完成");
				}
			}
		};
		// Types other than 1 or 2 start no payment.
		if (rechargeType == 1) {
			AliPay aliPay = AliPay.create(this, callback);
			aliPay.pay(info.payInfo);
		} else if (rechargeType == 2) {
			PayManager wxPay = PayManager.init(this, callback);
			// Order fields go in this order: appId, partnerId, package, prepayId, nonce,
			// timestamp, sign.
			wxPay.pay(info.appId, info.partnerId, info.exPackage, info.prepayId, info.nonceStr, info.timestamp, info.sign);
		}
	}

	private void bindCard() {
		String cardNo = viewFinder.find(R.id.card_no).getText().toString().trim();
		String validthru = viewFinder.find(R.id.card_validthru).getText().toString().trim();
		String cvv2 = viewFinder.find(R.id.card_cvv2).getText().toString().trim();
		String username = viewFinder.find(R.id.card_username).getText().toString().trim();
		String idCardNo = viewFinder.find(R.id.card_id_no).getText().toString().trim();
		String mobileNo = viewFinder.find(R.id.card_mobile).getText().toString().trim();
		// Validity date is left out of this check; the four-digit pattern below rejects an empty
		// one anyway.
		if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cvv2) || TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(idCardNo) || TextUtils.isEmpty(mobileNo)) {
			ToastUtil.show(0, "请填写完整的信用卡信息");
			return;
		}
		// Exactly four digits, split as month then year, e.g. "0927" is sent as "09" and "27".
		if (!validthru.matches("\\d{4}")) {
			ToastUtil.show(0, "请输入有效期（月月年年）");
			return;
		}
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交");
		MobileAccountProtocol.changeBindCardRequest(cardNo, validthru.substring(0, 2), validthru.substring(2), cvv2,
				username, idCardNo, mobileNo).setCallback(new ApiCallback<RequestIdResponse>() {
			@Override
			public void onResult(String url, RequestIdResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				if (!MainActivity.isResponseError(object)) {
					ToastUtil.show(0, "信用卡绑定成功");
					// Wallet screens reload on this event; the form keeps its entered values.
					EventBus.getDefault().post(new WalletInfoChangeEvent());
				}
			}
		}).execute(viewFinder);
	}

	/**
	 * Fired by recharge, card binding and invoice application; reloads only the balance text here.
	 */
	public void onEventMainThread(WalletInfoChangeEvent event) {
		loadBalance();
	}
}
