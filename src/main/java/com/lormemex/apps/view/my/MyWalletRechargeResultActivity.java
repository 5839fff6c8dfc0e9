/*
 * Shows the recharge success screen. It reads the "moneyNum" extra, displays it with a yuan sign,
 * and offers a "完成" action that opens MainActivity and finishes this screen.
 */
package com.lormemex.apps.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.view.MainActivity;

import unnamed.ClickBinder;
import unnamed.MoneyFormatter;
import unnamed.ViewHelper;

/**
 * 充值成功
 */
public class MyWalletRechargeResultActivity extends FragmentActivity {

    private static final String TAG = MyWalletRechargeResultActivity.class.getSimpleName();
    private ViewHelper viewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_recharge_result);

        viewHelper = new ViewHelper(this);
        initViews();
    }

    private void initViews() {
        new ClickBinder(viewHelper, "充值成功").setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        // There is no positive-value check here, so a missing extra shows "￥" followed by the
        // formatted "0".
        long moneyNum = getIntent().getLongExtra("moneyNum", 0L);
            viewHelper.find(R.id.my_wallet_recharge_result_money).setText("￥" + MoneyFormatter.format("" + moneyNum));
    }

    private void goToMain() {
        // Finishing after startActivity removes this screen, so Back from MainActivity does not
        // return to it.
        Intent intent = new Intent(MyWalletRechargeResultActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
