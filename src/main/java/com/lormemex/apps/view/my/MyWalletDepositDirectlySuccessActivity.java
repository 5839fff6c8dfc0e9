/*
 * Shows the confirmation screen for a successful balance refund request. onCreate reads the
 * "money" extra and shows it with a yuan sign only when it is positive. It then binds a title bar
 * whose "完成" action opens MainActivity and closes this screen.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.view.MainActivity;

import unnamed.ClickBinder;
import unnamed.LogUtil;
import unnamed.MoneyFormatter;
import unnamed.ViewHelper;

/**
 * 余额退款,申请成功的界面
 */
public class MyWalletDepositDirectlySuccessActivity extends Activity {

    @SuppressWarnings("unused")
	private static final String TAG = LogUtil.tagFor(MyWalletDepositDirectlySuccessActivity.class);
    private ViewHelper viewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_deposit_directly_success);
        // A missing extra gives 0, so the amount view then keeps its layout text.
        long money = getIntent().getLongExtra("money", 0);
        viewHelper = new ViewHelper(this);
        if (money > 0) {
          // The amount goes to MoneyFormatter as a decimal string, e.g. 1500 becomes "1500" before
          // formatting.
          viewHelper.find(R.id.my_wallet_deposit_directly_money).setText("￥" + MoneyFormatter.format("" + money));
        }
        initViews();
    }

    private void initViews() {
        new ClickBinder(viewHelper, "申请退款成功").setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletDepositDirectlySuccessActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing after startActivity removes this screen, so Back from MainActivity
                // does not land here.
                finish();
            }
        });
    }
}
