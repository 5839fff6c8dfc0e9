/*
 * Confirms a submitted withdrawal: it shows the amount from the "money" extra with a ￥ sign, and a
 * 完成 title button opens MainActivity and closes this screen.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.lormemex.apps.R;
import com.lormemex.apps.view.MainActivity;

import unnamed.MoneyFormatter;
import unnamed.ClickBinder;
import unnamed.LogUtil;
import unnamed.ViewHelper;

public class MyWalletDepositCashSuccessActivity extends Activity {

	private static final String logTag = LogUtil.tagFor(MyWalletDepositCashSuccessActivity.class);

	private ViewHelper viewFinder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_deposit_cash_success);

		long money = this.getIntent().getLongExtra("money", 0);
		this.viewFinder = new ViewHelper(this);
		// At zero, or when the extra is missing, the layout's own text stays unchanged.
		if (money > 0) {
			viewFinder.find(R.id.cash_success_amount).text("￥" + MoneyFormatter.format("" + money));
		}
		initViews();

	}

	private void initViews() {
		new ClickBinder(viewFinder, "提交成功").setRightText("完成", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletDepositCashSuccessActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
