/*
 * Lets the user redeem a coupon code. The button handler reads the input, rejects empty text with
 * a toast and otherwise calls exchangeCoupon. Its callback shows a success dialog on "0000" or an
 * invalid-code dialog on "2001". Other errors go to MainActivity's error handling, and any other
 * reply gets a generic toast. The toast field holds the latest result dialog, InputBinder wires a
 * clear button to the input, and loadData does nothing.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.CouponExchangeResponse;
import com.lormemex.apps.view.MainActivity;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.DialogUtil;
import unnamed.InputBinder;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.TipDialog;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 兑换优惠码
 */
public class MyWalletExchangeCouponActivity extends Activity {

    private ViewHelper viewHelper;
    private TipDialog toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_exchange_coupon);

        viewHelper = new ViewHelper(this);
        initViews();
        loadData();
    }

    private void initViews() {
        new ClickBinder(viewHelper, "兑换优惠码").setLeftButton(R.drawable.btn_back_selector,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        viewHelper.find(R.id.activity_my_wallet_exchange_code_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is used as typed, not trimmed, so a code of only spaces passes the
                // empty check.
                String couponNum = viewHelper.find(R.id.activity_my_wallet_exchange_code).getEditText().getText().toString();
                if (TextUtils.isEmpty(couponNum)) {
                    DialogUtil.showToast(MyWalletExchangeCouponActivity.this, "优惠码不能为空！");
                } else {
                    exchangeCoupon(couponNum);
                }
            }
        });

        // 绑定输入框清除按钮
        InputBinder.bind(viewHelper, R.id.activity_my_wallet_exchange_code_delete, R.id.activity_my_wallet_exchange_code);
    }

    private void loadData() {
    }

    // 兑换优惠码
    private void exchangeCoupon(String couponNum) {
        MobileApiProtocol.exchangeCouponRequest(couponNum).setCallback(new ApiCallback<CouponExchangeResponse>() {
            @Override
            public void onResult(String url, CouponExchangeResponse object, ResponseStatus status) {
                // isResponseError is first called with false. For return code "2001" the
                // invalid-code dialog is shown and the method returns without the second,
                // one-argument call that every other error gets.
                if (MainActivity.isResponseError(object, false)) {
                    if (object != null && object.retCode != null && object.retCode.equals("2001")) {
                        showExchangeResult(false);
                    } else {
                        MainActivity.isResponseError(object);
                    }
                    return;
                }

                // Only "0000" counts as success; any other reply that passed the error check shows
                // a generic data error toast.
                if (object != null && object.retCode.equals("0000")) {
                    showExchangeResult(true);
                } else {
                    ToastUtil.show(0, "服务器返回数据错误！");
                }
            }
        }).execute(viewHelper);
    }

    // 显示兑换结果
    private void showExchangeResult(boolean isSuccess) {
        // Each result builds a new TipDialog and stores it in toast, replacing the earlier
        // reference.
        toast = new TipDialog(this);
        if (isSuccess) {
            toast.setIconResId(R.drawable.icon_chongzhi_chenggong);
            toast.showFor("兑换成功", 3000);
            // The input is cleared only on success; after an invalid code it stays for editing.
            viewHelper.find(R.id.activity_my_wallet_exchange_code).setText("");
        } else {
            toast.setIconResId(R.drawable.icon_chongzhi_shibai);
            toast.showFor("无效的优惠码", 3000);
        }
    }
}
