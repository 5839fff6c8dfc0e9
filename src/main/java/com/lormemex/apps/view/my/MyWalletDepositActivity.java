/*
 * Shows the user's rental deposit and starts both deposit refunds and deposit top-ups. The amounts
 * first come from intent extras and are then replaced by a wallet-info request. refreshDepositUi
 * redraws the balance, the pending-refund tip and the recharge button from the three shared amount
 * fields. A refund runs a server check, then either sends a direct refund request or hands off to
 * MyWalletDepositCashActivity. A top-up fetches payment parameters for the chosen rechargeType and
 * passes them to the matching payment class, while EventBus registration lets a DepositChangeEvent
 * reload the wallet.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.RechargeInfo;
import com.lormemex.apps.bean.WalletInfo;
import com.lormemex.apps.bean.resp.RechargeInfoResponse;
import com.lormemex.apps.bean.resp.WalletInfoResponse;
import com.lormemex.apps.bean.resp.WithdrawApplyCheckResponse;
import com.lormemex.apps.bean.resp.WithdrawApplyDepositDirectlyResponse;
import com.lormemex.apps.event.DepositChangeEvent;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.AliPay;
import unnamed.MoneyFormatter;
import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.CommonDialog;
import unnamed.DialogUtil;
import unnamed.DistanceFormatter;
import de.greenrobot.event.EventBus;
import unnamed.LoadingDialog2;
import unnamed.MobileAccountProtocol;
import unnamed.MobileApiProtocol;
import unnamed.PayCallback;
import unnamed.PhoneMasker;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;
import unnamed.PayManager;

/**
 * 从此处发起申请退还和充值的动作,申请退还和充值结果都需要此页面为起点
 */

public class MyWalletDepositActivity extends Activity {
	private static final String logTag = MyWalletDepositActivity.class.getSimpleName();

	/**
	 * Holds the last wallet body stored by loadWalletInfo; the screen itself reads the three
	 * amount fields below, not this object.
	 */
	private WalletInfo walletInfo;

	private ViewHelper viewFinder;

	/**
	 * Assigned only when the launching intent carries no amounts. Both wallet loaders null-check
	 * it before hiding it or offering retry, so when extras were passed a failed load changes
	 * nothing on screen.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * depositAmount is the current balance and can be negative when the deposit has shrunk.
	 * rechargeDeposit is the amount still to pay, and a blockAmount above zero means a refund is
	 * being processed.
	 */
	private long depositAmount = 0;
	private long rechargeDeposit = 0;
	private long blockAmount = 0;
	/**
	 * 1 selects the AliPay path and 2 the PayManager path; starting at 1 lets a top-up go ahead
	 * without the user touching the options.
	 */
	private int rechargeType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_deposit);
		// Registered before any request is sent and removed in onDestroy, so DepositChangeEvent
		// only reaches a live instance.
		EventBus.getDefault().register(this);
		viewFinder = new ViewHelper(this);
		initViews();
		bindClickListeners();
		// Runs even when initViews has already started reloadWalletInfo for empty extras, so two
		// responses can refresh the screen and whichever arrives last sets the fields.
		loadWalletInfo();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initViews() {
		ClickBinder titleBinder = new ClickBinder(viewFinder, "租车押金");
		titleBinder.setLeftButton(R.drawable.logo_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The extra keys left, need and blockAmount are set by the launching screen, and each
		// defaults to 0 when missing.
		depositAmount = this.getIntent().getLongExtra("left", 0);
		rechargeDeposit = this.getIntent().getLongExtra("need", 0);
		blockAmount = this.getIntent().getLongExtra("blockAmount", 0);
		// All three at zero is taken to mean no data was passed: the loading overlay is shown and
		// the wallet is fetched instead of rendering zeros.
		if(depositAmount == 0 && rechargeDeposit == 0 && blockAmount == 0){
			loadingDialog = (LoadingDialog) viewFinder.find(R.id.loadingdialog).getView();
			loadingDialog.showLoading();
			reloadWalletInfo();
		}
		else{
			if(blockAmount > 0){
				viewFinder.find(R.id.deposit_block_tip_linner).visible();
				String val = "我们正在处理您的退款申请，请您耐心等待。";
				viewFinder.find(R.id.deposit_block_tip).text(val);
			}
			else{
				viewFinder.find(R.id.deposit_block_tip).gone();
			}
			// Only the balance, block tip and phone are drawn from the extras; the recharge button
			// label is set later by refreshDepositUi.
			viewFinder.find(R.id.deposit_current).text(MoneyFormatter.format(""+depositAmount));
			// Nothing left to pay, so the recharge button starts disabled.
			if(rechargeDeposit<=0){
				viewFinder.find(R.id.recharge_deposit).enabled(false);
			}
			viewFinder.find(R.id.deposit_mobile).text(AppConfig2.getPhone());
		}
		
		TextView applyRefundTv = viewFinder.find(R.id.deposit_apply_refund).getTextView();

		String hlStr = "申请退还";
		CharSequence applyRefundText = applyRefundTv.getText();
		// The clickable range is found by searching the layout's own text for the phrase, so that
		// text must contain it exactly; both spans share the same start and end.
		int indx = applyRefundText.toString().indexOf(hlStr);
		SpannableString ss = new SpannableString(applyRefundText);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				applyRefund();
			}
		};
		ss.setSpan(clickableSpan, indx, indx + hlStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xff1bcbec), indx, indx + hlStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		applyRefundTv.setText(ss);
		// LinkMovementMethod routes taps on the text to the ClickableSpan; without it the
		// highlighted phrase would not react.
		applyRefundTv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void applyRefund() {
		// A zero or negative balance, including a shrunk deposit, stops here with a notice and
		// sends no request.
		if (depositAmount <= 0) {
			final CommonDialog popup = new CommonDialog(this);
			popup.show("您尚未缴纳租车押金", null, null, "好", new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		} else {
			final LoadingDialog2 loadingDialog = LoadingDialog2.show(this);
			MobileAccountProtocol.withdrawApplyCheckRequest().setCallback(new ApiCallback<WithdrawApplyCheckResponse>() {
				@Override
				public void onResult(String url, final WithdrawApplyCheckResponse object, ResponseStatus status) {
					loadingDialog.cancel();
					// The two-argument check comes first so the known refusal codes can get their
					// own dialogs. Only codes not matched below are passed to the one-argument
					// MainActivity.isResponseError.
					if (MainActivity.isResponseError(object, false)) {
						if (object == null || object.retCode == null) {
							ToastUtil.show(0, "服务器返回数据错误！");
						} else {
							// Codes 4010 to 4012 lead to driver-licence management and 4013 to
							// MyWalletActivity to bind a credit card. 4014 explains that a recent
							// rental is awaiting violation checks, and 4016 that a refund is
							// already in progress.
							if (object.retCode.equals("4010") || object.retCode.equals("4011") || object.retCode.equals("4012")) {
								final CommonDialog popup = new CommonDialog(MyWalletDepositActivity.this);
								popup.show("请先完成驾照认证", "方可申请退还租车押金", "取消", null, "认证驾照", new OnClickListener() {
									@Override
									public void onClick(View v) {
										MyWalletDepositActivity.this.startActivity(new Intent(MyWalletDepositActivity.this, MyDriveLicenseManagerActivity.class));
										popup.dismiss();
									}
								});
							} else if (object.retCode.equals("4013")) {
								final CommonDialog popup = new CommonDialog(MyWalletDepositActivity.this);
								popup.show("请先绑定信用卡", "方可申请退还租车押金", "取消", null, "去往我的钱包", new OnClickListener() {
									@Override
									public void onClick(View v) {
										MyWalletDepositActivity.this.startActivity(new Intent(MyWalletDepositActivity.this, MyWalletActivity.class));
										popup.dismiss();
									}
								});
							} else if (object.retCode.equals("4014")) {
								final CommonDialog popup = new CommonDialog(MyWalletDepositActivity.this);
								popup.show("20天内有用车记录", "需要等待检查是否有违章", null, null, "好", new OnClickListener() {
									@Override
									public void onClick(View v) {
										popup.dismiss();
									}
								});
							} else if (object.retCode.equals("4016")) {
								final CommonDialog popup = new CommonDialog(MyWalletDepositActivity.this);
								popup.show("我们正在处理您的退款申请,", "请耐心等待!", null, null, "好", new OnClickListener() {
									@Override
									public void onClick(View v) {
										popup.dismiss();
									}
								});
							} else {
								MainActivity.isResponseError(object);
							}
						}
					} else {
						// The check passed, so a confirmation warns that the account can no longer
						// rent. Only on confirm does canRefund choose a direct refund over the
						// manual withdrawal form.
						final CommonDialog popup = new CommonDialog(MyWalletDepositActivity.this);
						popup.show("提交申请后，您的账户将无法用车，是否仍然申请退还？", "取消", null, "退还押金", new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (object.body.canRefund) {
									refundDirectly(object);
								} else {
									goToCashWithdraw(object);
								}
								popup.dismiss();
							}
						});
					}

				}
			}).execute(viewFinder);
		}
	}

	/**
	 * Passes the whole depositAmount to the withdrawal form, which needs the licence holder's name
	 * as the account name; without that name the licence prompt is shown instead. On success this
	 * screen finishes.
	 */
	private void goToCashWithdraw(WithdrawApplyCheckResponse object) {
		if (object.body.driverLicenseName != null) {
			Intent intent = new Intent(this, MyWalletDepositCashActivity.class);
			intent.putExtra("cash", depositAmount);
			intent.putExtra("driverLicenseName", object.body.driverLicenseName);
			startActivity(intent);
			finish();
		} else {
			final CommonDialog popup = new CommonDialog(this);
			popup.show("请先完成驾照认证", "方可申请退还租车押金", "取消", null, "认证驾照", new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyWalletDepositActivity.this.startActivity(new Intent(MyWalletDepositActivity.this, MyDriveLicenseManagerActivity.class));
					popup.dismiss();
				}
			});
		}
	}

	/**
	 * A missing response or any retCode other than 0000 falls back to the manual withdrawal form
	 * with the same check result, so the user can still apply for the refund.
	 */
	private void refundDirectly(final WithdrawApplyCheckResponse obj) {
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "申请中...");
		MobileAccountProtocol.withdrawDepositDirectlyRequest().setCallback(new ApiCallback<WithdrawApplyDepositDirectlyResponse>() {
			@Override
			public void onResult(String url, WithdrawApplyDepositDirectlyResponse object, ResponseStatus status) {
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				if (object == null || object.retCode == null) {
					goToCashWithdraw(obj);
				} else {
					if (object.retCode.equals("0000")) {
						Intent intent = new Intent(MyWalletDepositActivity.this, MyWalletDepositDirectlySuccessActivity.class);
						// The success screen shows depositAmount, the same full balance that was
						// checked before the request.
						intent.putExtra("money", depositAmount);
						MyWalletDepositActivity.this.startActivity(intent);
						MyWalletDepositActivity.this.finish();
					} else {
						goToCashWithdraw(obj);
					}
				}
			}
		}).execute(viewFinder);
	}

	private void bindClickListeners() {
		bindRechargeOptions();
		viewFinder.find(R.id.recharge_deposit).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guards run in order: nothing owed comes first, then a missing payment type;
				// only when both pass is a request sent.
				if(rechargeDeposit <= 0){
					DialogUtil.showToast(MyWalletDepositActivity.this, "不需要充值！");
					return;
				}
				else if (rechargeType <= 0) {
					DialogUtil.showToast(MyWalletDepositActivity.this, "请选择充值方式！");
					return;
				}
				
				submitRecharge();
			}
		});
	}

	/**
	 * Asks the server for payment parameters for the current rechargeType. The body must be
	 * present because pay reads every payment field from it.
	 */
	private void submitRecharge() {
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交");
		MobileApiProtocol.rechargeDepositRequest(rechargeType).setCallback(new ApiCallback<RechargeInfoResponse>() {

			@Override
			public void onResult(String url, RechargeInfoResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				if (!MainActivity.isResponseError(object)) {
					if (object.body == null) {
						ToastUtil.show(0, "服务器返回数据错误！");
						return;
					}
					pay(object.body, rechargeType);
				}

			}
		}).execute(viewFinder);
	}

	/**
	 * Status 0 counts as paid; any other value calls showRechargeResult with false, which shows
	 * nothing.
	 */
	private void pay(final RechargeInfo info, int rechargeType) {
		PayCallback callback = new PayCallback() {

			@Override
			public void onPayResult(int status) {
				if (status == 0) {
					ToastUtil.show(0, "充值成功！");
					showRechargeResult(true, info.fundRecordId);
				} else {
					showRechargeResult(false, info.fundRecordId);
				}
			}
		};
		// A type other than 1 or 2 starts no payment, and the callback is never used.
		if (rechargeType == 1) {
			AliPay aliPay = AliPay.create(this, callback);
			aliPay.pay(info.payInfo);
		} else if (rechargeType == 2) {
			PayManager wxPay = PayManager.init(this, callback);
			wxPay.pay(info.appId, info.partnerId, info.exPackage, info.prepayId, info.nonceStr, info.timestamp, info.sign);
		}
	}

	/**
	 * Sends rechargeDeposit as it stands when payment finishes, not a figure freshly read from the
	 * server.
	 */
	private void showRechargeResult(boolean rechargeResult, String fundRecordId) {
		if (rechargeResult) {
			Intent intent = new Intent(this, MyWalletRechargeResultActivity.class);
			intent.putExtra("moneyNum", rechargeDeposit);
			startActivity(intent);
		}
	}

	/**
	 * Accepts the response only when retCode is 0000 and a body exists. The fields are copied
	 * before refreshDepositUi runs, and on failure the overlay's retry button re-issues this same
	 * request.
	 */
	private void loadWalletInfo() {
		MobileApiProtocol.walletInfoRequest().setCallback(new ApiCallback<WalletInfoResponse>() {
			@Override
			public void onResult(String url, WalletInfoResponse object, ResponseStatus status) {

				if (object != null && "0000".equals(object.retCode) && object.body != null) {
					if (loadingDialog != null) {
						loadingDialog.hideLoading();
					}
					walletInfo = object.body;
					blockAmount = walletInfo.blockAmount;
					depositAmount = walletInfo.depositAmount;
					rechargeDeposit = walletInfo.rechargeDeposit;
					
					refreshDepositUi();
				} else {
					if (loadingDialog != null) {
						loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {

							@Override
							public void onRetry() {
								loadWalletInfo();
							}
						});
					}
				}
			}
		}).execute(viewFinder);
	}

	/**
	 * Called after every successful wallet load, so it must handle any sign of depositAmount and
	 * any value of rechargeDeposit.
	 */
	private void refreshDepositUi() {
		if(blockAmount > 0){
			viewFinder.find(R.id.deposit_block_tip_linner).visible();
			String val = "我们正在处理您的退款申请，请您耐心等待。";
			viewFinder.find(R.id.deposit_block_tip).text(val);
		}
		else{
			viewFinder.find(R.id.deposit_block_tip).gone();
		}
		viewFinder.find(R.id.deposit_current).text(MoneyFormatter.format(""+depositAmount));
		viewFinder.find(R.id.deposit_phone).text(PhoneMasker.mask(AppConfig2.getPhone(), 3, 6, true));

		// 如果缩水了，显示“补齐押金”，并且显示补齐的金额。
		if (depositAmount < 0) {
			// Example: a depositAmount of -5000 gives 0 - (-5000) = 5000, which is formatted as
			// the shortfall to top up.
			viewFinder.find(R.id.recharge_deposit).text("补齐租车押金（" + DistanceFormatter.format(0 - depositAmount, false) + "）");
		} else {
			// A rechargeDeposit of zero or below prints the literal 0.00元 instead of going through
			// the formatter.
			viewFinder.find(R.id.recharge_deposit).text("充值租车押金（" + (rechargeDeposit > 0 ? DistanceFormatter.format(rechargeDeposit, false) : "0.00元") + "）");
		}
		
		// Both branches set the enabled state, so a reload can re-enable a button disabled earlier
		// by initViews.
		if(rechargeDeposit <= 0){
			viewFinder.find(R.id.recharge_deposit).enabled(false);
		}
		else{
			viewFinder.find(R.id.recharge_deposit).enabled(true);
		}
	}

	private void bindRechargeOptions() {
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
	}

	/**
	 * Keeps rechargeType and the two checkboxes in step so that exactly one box is checked; any
	 * other value changes nothing.
	 */
	private void selectRechargeType(int type) {
		if (type == 1) {
			rechargeType = 1;
			viewFinder.find(R.id.pay_way_zhifubao).getCheckBox().setChecked(true);
			viewFinder.find(R.id.pay_way_weixin).getCheckBox().setChecked(false);
		} else if (type == 2) {
			rechargeType = 2;
			viewFinder.find(R.id.pay_way_weixin).getCheckBox().setChecked(true);
			viewFinder.find(R.id.pay_way_zhifubao).getCheckBox().setChecked(false);
		}
	}

	/**
	 * Uses the same acceptance rule as loadWalletInfo but applies the body through applyWalletInfo
	 * without storing walletInfo. Its retry button re-runs this method.
	 */
	private void reloadWalletInfo() {
		MobileApiProtocol.walletInfoRequest().setCallback(new ApiCallback<WalletInfoResponse>() {
			@Override
			public void onResult(String url, WalletInfoResponse object, ResponseStatus status) {

				if (object != null && "0000".equals(object.retCode) && object.body != null) {
					if (loadingDialog != null) {
						loadingDialog.hideLoading();
					}
					applyWalletInfo(object.body);
				} else {
					if (loadingDialog != null) {
						loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {

							@Override
							public void onRetry() {
								reloadWalletInfo();
							}
						});
					}
				}
			}
		}).execute(viewFinder);
	}

	private void applyWalletInfo(WalletInfo info) {
		depositAmount = info.depositAmount;
		rechargeDeposit = info.rechargeDeposit;
		blockAmount = info.blockAmount;
		refreshDepositUi();
	}

	/**
	 * EventBus finds this method by its name and calls it on the main thread, so reloadWalletInfo
	 * can update views. MyWalletDepositCashActivity posts the event after a successful withdrawal
	 * application.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(DepositChangeEvent event) {
		Log.d(logTag, "onEventMainThread " + event);
		reloadWalletInfo();
	}

}
