/*
 * Fetches the required deposit amount, shows it on the recharge button, and lets the user pay it
 * with one of two payment methods. onCreate builds the views and shows the loader, then
 * loadDeposit fills the shared deposit field. The recharge button checks deposit and rechargeType,
 * submitRecharge asks the server for payment parameters, and pay hands them to AliPay or
 * PayManager, whose callback opens the result screen on success. Skip leaves this screen, starting
 * MainActivity first when it is not active, and back needs two presses within a second to exit the
 * app.
 */
package com.lormemex.apps.view.accout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.RechargeInfo;
import com.lormemex.apps.bean.resp.RechargeDepositResponse;
import com.lormemex.apps.bean.resp.RechargeInfoResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.my.MyWalletRechargeResultActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ViewHelper;
import unnamed.ApiCallback;
import unnamed.ResponseStatus;
import unnamed.AppConfig2;
import unnamed.AliPay;
import unnamed.PayManager;
import unnamed.MobileApiProtocol;
import unnamed.ClickBinder;
import unnamed.PhoneMasker;
import unnamed.LogUtil;
import unnamed.DialogUtil;
import unnamed.LoadingDialog2;
import unnamed.ToastUtil;
import unnamed.DistanceFormatter;
import unnamed.PayCallback;

/**
 * 信用认证及押金充值
 */
public class CreditAuthActivity extends FragmentActivity {
    private static final String TAG = LogUtil.tagFor(CreditAuthActivity.class);
    private ViewHelper viewFinder;
    private LoadingDialog loadingDialog;
    /**
     * Stays 0 until loadDeposit succeeds with a body; while it is 0 or less, the recharge button
     * refuses to submit.
     */
    private long deposit = 0;//0表示没拿到
    /**
     * Payment method code: 1 routes to AliPay and 2 routes to PayManager in pay. It starts at 1
     * and changes only through selectRechargeType.
     */
    private int rechargeType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_auth);
        viewFinder = new ViewHelper(this);
        initViews(savedInstanceState);
        loadDeposit();
    }

    private void loadDeposit() {
        MobileApiProtocol.depositAmountRequest().setCallback(new ApiCallback<RechargeDepositResponse>() {
            @Override
            public void onResult(String url, RechargeDepositResponse object, ResponseStatus status) {
                loadingDialog.hideLoading();
                // On an error response, the retry listener calls loadDeposit again, so each retry
                // sends a new request and shows the result in the same loader.
                if (MainActivity.isResponseError(object)) {
                    loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            loadDeposit();
                        }
                    });
                    return;
                }
                loadingDialog.hideLoading();
                if (object.body != null) {
                    deposit = object.body.rechargeDeposit;
                    // A positive amount is formatted with DistanceFormatter.format(deposit,
                    // false), and zero or less shows the fixed text 0.00元.
                    viewFinder.id(R.id.recharge_val).text("充值租车押金（" + (deposit > 0 ? DistanceFormatter.format(deposit, false) : "0.00元") + "）");
                } else {
                    // With no body, deposit stays 0, so a later tap on recharge only shows the
                    // no-recharge-needed toast.
                    ToastUtil.show(0, "服务器返回数据错误");
                }
            }
        }).execute(viewFinder);
    }

    private void initViews(Bundle savedInstanceState) {
        new ClickBinder(viewFinder, R.string.title_credit_auth).setRightButton(R.string.skip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity is started only when it is not already running, so skipping returns
                // to an existing instance instead of stacking a new one.
                if (!MainActivity.isActive) {
                    startActivity(new Intent(CreditAuthActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        viewFinder.id(R.id.done_mobile).text(PhoneMasker.mask(AppConfig2.getPhone(), 3, 6, true));


        viewFinder.id(R.id.select_recharge_alipay_lay).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRechargeType(1);
            }
        });
        viewFinder.id(R.id.select_recharge_wxpay_lay).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRechargeType(2);
            }
        });

        loadingDialog = (LoadingDialog) viewFinder.id(R.id.loading_view).getView();
        loadingDialog.showLoading();
        // At this point deposit is still 0, so the button reads 0.00元 until loadDeposit's response
        // rewrites it.
        viewFinder.id(R.id.recharge_val).text("充值租车押金（" + (deposit > 0 ? DistanceFormatter.format(deposit, false) : "0.00元") + "）");

        viewFinder.id(R.id.recharge_val).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deposit <= 0) {
                    DialogUtil.showToast(CreditAuthActivity.this, "不需要充值！");
                    return;
                }
                if (rechargeType <= 0) {
                    DialogUtil.showToast(CreditAuthActivity.this, "请选择充值方式！");
                    return;
                }
                submitRecharge();
            }
        });


    }

    private void submitRecharge() {
        // This local dialog hides the loadingDialog field and is cancelled first thing in the
        // callback, whatever the result.
        final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交");
        MobileApiProtocol.rechargeDepositRequest(rechargeType).setCallback(new ApiCallback<RechargeInfoResponse>() {
            @Override
            public void onResult(String url, RechargeInfoResponse object, ResponseStatus status) {
                loadingDialog.cancel();
                if (MainActivity.isResponseError(object)) {
                    return;
                }
                if (object.body != null) {
                    // rechargeType is read when the response arrives, so changing the selection
                    // while the request is pending changes which payment SDK is used.
                    pay(object.body, rechargeType);
                } else {
                    ToastUtil.show(0, "服务器返回数据错误");
                }
            }
        }).execute(viewFinder);
    }

    private void pay(final RechargeInfo info, int rechargeType) {

        PayCallback callback = new PayCallback() {

            @Override
            public void onPayResult(int status) {
                // Status 0 counts as success; any other status calls showRechargeResult with
                // false, which does nothing.
                if (status == 0) {
                    ToastUtil.show(0, "充值成功！");
                    showRechargeResult(true, info.fundRecordId);
                } else {
                    showRechargeResult(false, info.fundRecordId);
                }
            }
        };
        if (rechargeType == 1) {
            AliPay aliPay = AliPay.create(this, callback);
            // AliPay takes the single payInfo string from the server, while PayManager needs the
            // seven separate signed fields.
            aliPay.pay(info.payInfo);
        } else if (rechargeType == 2) {
            PayManager wxPay = PayManager.init(this, callback);
            wxPay.pay(info.appId, info.partnerId, info.exPackage, info.prepayId, info.nonceStr, info.timestamp, info.sign);
        }
    }

    private void showRechargeResult(boolean rechargeResult, String fundRecordId) {
        if (rechargeResult) {
            Intent intent = new Intent(this, MyWalletRechargeResultActivity.class);
            // The result screen receives the deposit amount as a long under moneyNum.
            intent.putExtra("moneyNum", deposit);
            startActivity(intent);
        }
    }

    /**
     * Keeps the two check boxes exclusive by checking one and clearing the other; values other
     * than 1 and 2 change nothing.
     */
    private void selectRechargeType(int type) {
        if (type == 1) {
            rechargeType = 1;
            viewFinder.id(R.id.select_recharge_alipay).getCompoundButton().setChecked(true);
            viewFinder.id(R.id.select_recharge_wxpay).getCompoundButton().setChecked(false);
        } else if (type == 2) {
            rechargeType = 2;
            viewFinder.id(R.id.select_recharge_wxpay).getCompoundButton().setChecked(true);
            viewFinder.id(R.id.select_recharge_alipay).getCompoundButton().setChecked(false);
        }
    }

    private long lastBackPressTime = 0;

    // 一秒内按两次返回键才退出
    @Override
    public void onBackPressed() {
        // The field starts at 0, so the first press always shows the toast. For example, a press
        // at 5000 ms stores 5000; a press at 5600 gives 600, which is not over 1000, so the app
        // exits; a press at 6200 would show the toast again and store 6200.
        if ((System.currentTimeMillis() - lastBackPressTime) > 1000) {
            Toast.makeText(this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        InitActivity.exitApp(this);
    }
}
