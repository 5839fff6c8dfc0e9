/*
 * Invoice application form. start passes the invoiceable limit in cents as the long extra
 * "invoiceAmt"; the form shows it, prefills the amount and phone, and submit converts the typed
 * yuan amount to cents. submit checks title, amount range and mailing fields in that order,
 * stopping at the first failure with a toast, then sends the request. On success it posts
 * WalletInfoChangeEvent so the wallet screens reload, and closes.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.InvoiceApplyResponse;
import com.lormemex.apps.event.WalletInfoChangeEvent;
import com.lormemex.apps.view.MainActivity;

import java.math.BigDecimal;

import de.greenrobot.event.EventBus;
import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.DistanceFormatter;
import unnamed.LoadingDialog2;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 申请开发票：金额不超过可开票金额
 */
public class MyBillNewActivity extends Activity {
	private ViewHelper viewFinder;
	/**
	 * Upper limit in cents, read once from the extra; 0 when the extra is missing, which makes
	 * every amount fail the range check.
	 */
	private long invoiceAmount;

	public static void start(Activity context, long invoiceAmount) {
		Intent starter = new Intent(context, MyBillNewActivity.class);
		starter.putExtra("invoiceAmt", invoiceAmount);
		context.startActivity(starter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bill_new);
		viewFinder = new ViewHelper(this);
		initViews();
	}

	private void initViews() {
		new ClickBinder(viewFinder, "申请发票").setLeftButton(R.drawable.actionbar_btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		invoiceAmount = getIntent().getLongExtra("invoiceAmt", 0);
		viewFinder.id(R.id.bill_new_max).text("可开票金额" + DistanceFormatter.format(invoiceAmount, false));
		// Amount box starts filled with the limit, formatted with the true flag while the label
		// and error toast use false.
		viewFinder.id(R.id.bill_new_amount).text(DistanceFormatter.format(invoiceAmount, true));
		viewFinder.id(R.id.bill_new_mobile).text(AppConfig2.getPhone());
		viewFinder.id(R.id.bill_new_submit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Every form read goes through here, so all values are trimmed, e.g. " 12.5 " becomes "12.5".
	 */
	private String input(int id) {
		return viewFinder.id(id).getText().toString().trim();
	}

	private void submit() {
		String title = input(R.id.bill_new_title);
		String content = input(R.id.bill_new_content);
		String recipient = input(R.id.bill_new_recipient);
		String mobileNo = input(R.id.bill_new_mobile);
		String address = input(R.id.bill_new_address);
		long amount;
		try {
			// Yuan to cents: "12.34" gives 1234 and "12.345" gives 1234 because longValue drops
			// the fraction; blank or non-numeric text throws, becomes 0, and is then rejected as
			// no amount.
			amount = new BigDecimal(input(R.id.bill_new_amount)).movePointRight(2).longValue();
		} catch (Exception e) {
			amount = 0;
		}

		if (TextUtils.isEmpty(title)) {
			ToastUtil.show(0, "请填写发票抬头");
			return;
		}
		if (amount <= 0) {
			ToastUtil.show(0, "请输入开票金额");
			return;
		}
		// Equal to the limit is allowed; e.g. with a limit of 5000, 5000 passes and 5001 is
		// rejected.
		if (amount > invoiceAmount) {
			ToastUtil.show(0, "开票金额不能超过可开票金额" + DistanceFormatter.format(invoiceAmount, false));
			return;
		}
		if (TextUtils.isEmpty(recipient) || TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(address)) {
			ToastUtil.show(0, "请填写收件人、手机号和邮寄地址");
			return;
		}

		// Local and final so the callback can close it; it closes on every response.
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交", false);
		// Amount is sent as a decimal string of cents, e.g. "1234".
		MobileApiProtocol.invoiceApplyRequest("" + amount, title, content, recipient, mobileNo, address)
				.setCallback(new ApiCallback<InvoiceApplyResponse>() {
			@Override
			public void onResult(String url, InvoiceApplyResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				// On an error response only the dialog closes and the filled form stays for
				// correction.
				if (!MainActivity.isResponseError(object)) {
					ToastUtil.show(0, "发票申请已提交");
					// MyWalletActivity and MyWalletBalanceActivity subscribe to this event, so
					// open wallet screens reload, including the invoiceable amount.
					EventBus.getDefault().post(new WalletInfoChangeEvent());
					finish();
				}
			}
		}).execute(viewFinder);
	}
}
