/*
 * Collects bank details for a manual deposit withdrawal and submits the application. The amount
 * arrives in the "cash" extra in hundredths, is shown read-only as a decimal and is converted back
 * before sending. InputValidator.bindSubmit watches the amount, bank and account fields to switch
 * the submit button, while the click handler repeats the checks and adds the name and province. A
 * successful submit opens MyWalletDepositCashSuccessActivity and posts DepositChangeEvent so a
 * registered deposit screen reloads.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.Response;
import com.lormemex.apps.event.DepositChangeEvent;
import com.lormemex.apps.view.MainActivity;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.DistanceFormatter;
import unnamed.InputValidator;
import de.greenrobot.event.EventBus;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.MobileAccountProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyWalletDepositCashActivity extends Activity {
	private static final String logTag = LogUtil.tagFor(MyWalletDepositCashActivity.class);

	private ViewHelper viewFinder;
	/**
	 * The withdrawable amount in hundredths. It is also the upper limit for the submitted amount
	 * and the value passed to the success screen.
	 */
	long cashAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_deposit_cash);
		viewFinder = new ViewHelper(this);
		initViews(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews(Bundle savedInstanceState) {
		new ClickBinder(viewFinder, R.string.title_wallet_cash)
				.setLeftButton(R.drawable.logo_back, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		viewFinder.find(R.id.identity_holder_name).text(
				getIntent().getStringExtra("driverLicenseName"));

		cashAmount = getIntent().getLongExtra("cash", 0);
		viewFinder.find(R.id.amount_current).text(
				DistanceFormatter.format(cashAmount, false));
		// A zero or missing amount leaves submit disabled and sets up no validation or click
		// handling at all.
		if (cashAmount <= 0) {
			viewFinder.find(R.id.submit_cash).enabled(false);
		} else {
			// Example: 12345 is shown as 123.45. The field is disabled, so the user cannot change
			// the amount that is later parsed.
			viewFinder.find(R.id.edit_amount).text("" + cashAmount / 100.0)
					.enabled(false);
			// Each listed field passes when InputValidator.isValid accepts its text with 1 as the
			// second argument; any other id passes.
			InputValidator.Checker editCheck = new InputValidator.Checker() {

				@Override
				public boolean check(ViewHelper viewHelper, int editId) {
					boolean result = true;
					switch (editId) {
					case R.id.edit_amount: {
						result = InputValidator.isValid(viewHelper.id(editId).getText(), 1);
						break;
					}
					case R.id.edit_cash_province: {
						result = InputValidator.isValid(viewHelper.id(editId).getText(), 1);
						break;
					}
					case R.id.edit_cash_bank: {
						result = InputValidator.isValid(viewHelper.id(editId).getText(), 1);
						break;
					}
					case R.id.edit_cash_account: {
						result = InputValidator.isValid(viewHelper.id(editId).getText(), 1);
						break;
					}
					}
					return result;
				}
			};

			// The province field is not among the watched ids, so an empty province is only caught
			// when submit is clicked.
			InputValidator.bindSubmit(viewFinder, R.id.submit_cash,
					R.drawable.btn, R.drawable.btn_gray, editCheck,
					R.id.edit_amount, R.id.edit_cash_bank,
					R.id.edit_cash_account);

			viewFinder.find(R.id.submit_cash).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (cashAmount <= 0) {
								ToastUtil.show(0, "金额为0，不能提现！");
								return;
							}
							CharSequence csMoney = viewFinder.find(R.id.edit_amount).getText();
							CharSequence csName = viewFinder.find(R.id.identity_holder_name).getText();
							CharSequence csBankName = viewFinder.find(R.id.edit_cash_bank).getText();
							CharSequence csCardNo = viewFinder.find(R.id.edit_cash_account).getText();
							CharSequence csCity = viewFinder.find(R.id.edit_cash_province).getText();

							if (TextUtils.isEmpty(csMoney)) {
								ToastUtil.show(0, "提现金额不能为空！");
								return;
							}
							// An amount that cannot be parsed leaves f at 0, which then triggers
							// the zero-amount message below.
							double f = 0;
							try {
								f = Double.parseDouble(csMoney.toString());
							} catch (Exception e) {
								Log.e(logTag, "输入金额错误！");
							}
							// Math.round undoes the earlier division: 123.45 * 100 comes back as
							// 12345 even if the double product is slightly off.
							long money = Math.round(f*100);
							if (money < 0) {
								ToastUtil.show(0, "提现金额为负，不能提现！");
							} else if (money == 0) {
								ToastUtil.show(0, "提现金额为零，不能提现！");
							} else if (money > cashAmount) {
								ToastUtil.show(0, "提现金额过高！");
							} else if (TextUtils.isEmpty(csName)) {
								ToastUtil.show(0, "户名不能为空！");
							} else if (TextUtils.isEmpty(csBankName)) {
								ToastUtil.show(0, "开户行不能为空！");
							} else if (TextUtils.isEmpty(csCardNo)) {
								ToastUtil.show(0, "卡号不能为空！");
							} else if (TextUtils.isEmpty(csCity)) {
								ToastUtil.show(0, "省市不能为空！");
							} else {
								// The province text is put in front of the bank name, so the
								// server gets one combined bank string.
								StringBuffer csAllBankName = new StringBuffer();
								csAllBankName.append(csCity.toString());
								csAllBankName.append(csBankName.toString());
								submitWithdraw(money, csName.toString(), csAllBankName.toString(), csCardNo.toString());
							}
						}
					});
		}
	}

	private void submitWithdraw(long amount, String applyUserName,
			String applyBank, String applyAccount) {
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this);
		MobileAccountProtocol.withdrawApplyRequest(amount, applyUserName,
				applyBank, applyAccount)
				.setCallback(new ApiCallback<Response>() {
					@Override
					public void onResult(String url, Response object,
							ResponseStatus status) {
						loadingDialog.cancel();
						if (!MainActivity.isResponseError(object)) {
							Intent intent = new Intent(
									MyWalletDepositCashActivity.this,
									MyWalletDepositCashSuccessActivity.class);
							// Passes cashAmount rather than the submitted amount; the two agree
							// because the amount field cannot be edited.
							intent.putExtra("money", cashAmount);
							startActivity(intent);
							// Posted before finish so a registered MyWalletDepositActivity reloads
							// its wallet figures.
							EventBus.getDefault().post(
									new DepositChangeEvent());
							finish();
						}
					}
				}).execute(viewFinder);
	}

}
