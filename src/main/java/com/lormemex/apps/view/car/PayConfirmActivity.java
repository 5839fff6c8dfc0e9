/*
 * Shows the fee for an order (car picture and details, total, coupon discount, amount due,
 * balance) and sends the payment request with the chosen coupon and payment method. Fee data comes
 * from the "FeeInfo" intent extra or, failing that, from a repayment request keyed by the order.
 * showFeeInfo fills the screen and sets the shared fields orderId, vehicleId, couponId and
 * selectedPayIndex. pay(), the coupon picker result and the wallet-change refresh all read those
 * fields. EventBus registration in onCreate is paired with unregistration in onDestroy, so wallet
 * events only reach a live screen.
 */
package com.lormemex.apps.view.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.ConfirmPayInfo;
import com.lormemex.apps.bean.CouponResult;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.bean.resp.ConfirmPayResponse;
import com.lormemex.apps.bean.resp.OrderIdResponse;
import com.lormemex.apps.event.WalletInfoChangeEvent;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.my.MyWalletBalanceActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ViewHelper;
import unnamed.ApiCallback;
import unnamed.ResponseStatus;
import unnamed.ImageOptions;
import unnamed.MobileApiProtocol;
import unnamed.ImageUrlBuilder;
import unnamed.MoneyFormatter;
import unnamed.ClickBinder;
import unnamed.InputValidator;
import unnamed.StatsTracker;
import unnamed.LogUtil;
import unnamed.CommonDialog;
import unnamed.LoadingDialog2;
import unnamed.ApiRequest;
import unnamed.ImageLoader3;
import unnamed.ToastUtil;
import unnamed.DistanceFormatter;
import de.greenrobot.event.EventBus;

/**
 * 支付费用确认界面
 */
public class PayConfirmActivity extends Activity {
    private static final String logTag = LogUtil.tagFor(PayConfirmActivity.class);
    private ViewHelper viewBinder;
    /**
     * Set from the intent or from the fetch callback; later read by pay(), refreshPayButton() and
     * the recharge dialogs, so those assume it is non-null by then.
     */
    private ConfirmPayInfo feeInfo;
    
    private OrderInfo orderInfo;
    private ImageOptions imageOptions;
    private LoadingDialog loadingDialog;
    /**
     * Shown as the total through DistanceFormatter in showDiscount; assigned only in showFeeInfo.
     */
    private long totalFee;
    /**
     * Sent with every payment request; replaced or cleared by the coupon picker's result in
     * onActivityResult.
     */
    private String couponId;
    /**
     * Zero until showFeeInfo runs, which refreshBalance uses to skip requesting before the order
     * is known.
     */
    private int orderId;
    private int vehicleId;
    private String vehicleImage;
    
    /**
     * Index into payOptions (0 = balance, 1 = bank card) and also the payment type sent to the
     * server; -1 means neither method is available.
     */
    private int selectedPayIndex = 0;
    private PaymentOption[] payOptions = new PaymentOption[] {
            new PaymentOption(true, R.id.account_balance_pay, R.id.account_balance_text, R.id.account_balance_selected),
            new PaymentOption(true, R.id.bank_card_pay, R.id.bank_card_text, R.id.bank_card_selected)
    };
    private double longitude, latitude;
    
    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press always show
     * the toast.
     */
    private long lastBackPressTime = 0;
    
    /**
     * Ties a payment method's "enabled" flag to its row layout, label and check image view ids.
     */
    class PaymentOption {
        boolean enable;
        int layoutId;
        int txtId;
        int imgId;
        
        public PaymentOption(boolean enable, int layoutId, int txtId, int imgId) {
            this.enable = enable;
            this.layoutId = layoutId;
            this.txtId = txtId;
            this.imgId = imgId;
        }
    }
    
    /**
     * Greys out each method the server disallows and unchecks it, and stops the check images from
     * taking clicks. Only when both methods are allowed do the rows get click listeners that move
     * the check mark. Otherwise the single allowed method is fixed, or with neither the index
     * becomes -1 and a toast asks the user to bind a card or recharge. For example, card allowed
     * and balance not gives index 1.
     */
    private void applyPaymentAvailability(boolean bCardEn, boolean bLeftEn) {
        if (!bCardEn) {
            viewBinder.id(payOptions[1].layoutId).enabled(false);
            viewBinder.id(payOptions[1].txtId).textColor(0xFFBCBBC4);  
            viewBinder.id(payOptions[1].imgId).enabled(false).checked(false);
        }
        if (!bLeftEn) {
            viewBinder.id(payOptions[0].layoutId).enabled(false);
            viewBinder.id(payOptions[0].txtId).textColor(0xFFBCBBC4);
            viewBinder.id(payOptions[0].imgId).enabled(false).checked(false);
        }
        viewBinder.id(payOptions[1].imgId).clickable(false);
        viewBinder.id(payOptions[0].imgId).clickable(false);
        if (bCardEn && bLeftEn) {
            selectedPayIndex = 0;
            for (int i = 0; i < payOptions.length; i++) {
                final int idx = i;
                // Each listener captures its own idx, so tapping row 1 sets selectedPayIndex to 1,
                // checks only image 1 and re-evaluates the card holder section.
                viewBinder.id(payOptions[idx].layoutId).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPayIndex = idx;
                        for (int i = 0; i < payOptions.length; i++)  {
                            if (i == idx) {
                                viewBinder.id(payOptions[i].imgId).checked(true);
                            } else {
                                viewBinder.id(payOptions[i].imgId).checked(false);
                            }
                        }
                        refreshPayButton();
                    }
                });
            }
        } else if (bCardEn) {
            selectedPayIndex = 1;
        } else if (bLeftEn) {
            selectedPayIndex = 0;
        } else { 
            selectedPayIndex = -1;
            ToastUtil.show(0, "无法完成支付，请绑定信用卡或立即充值!");
        }
        // With -1 nothing is checked, which leaves both images unchecked.
        if (selectedPayIndex >= 0) {
            viewBinder.id(payOptions[selectedPayIndex].imgId).checked(true);
            refreshPayButton();
        }
    }
    /**
     * The card holder name and ID fields show only when the bank card is chosen and the card
     * version needs extra holder details.
     */
    private void refreshPayButton() {
        if (selectedPayIndex == 1) { // 银行卡
            if (isLegacyCardVersion(feeInfo.cardVersion)) { // 需补充持卡人资料
                viewBinder.id(R.id.card_holder_layout).visible();
            } else {
                viewBinder.id(R.id.card_holder_layout).gone();
            }
        } else {
            viewBinder.id(R.id.card_holder_layout).gone();
        }
    }
    /**
     * True for null or any version other than "v6", ignoring case. For example, "V6" gives false
     * and "v5" gives true.
     */
    private boolean isLegacyCardVersion(String cardVersion) {
        return (cardVersion == null || !cardVersion.equalsIgnoreCase("v6"));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pay_confirm);
        
        viewBinder = new ViewHelper(this);
        
        EventBus.getDefault().register(this);
        initFromIntent(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        StatsTracker.onPause(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        StatsTracker.onResume(this);
        super.onResume();
    }
    
    private void initFromIntent(Bundle savedInstanceState) {
        new ClickBinder(viewBinder, R.string.pay_confirm_title);
        this.loadingDialog = (LoadingDialog)viewBinder.id(R.id.loading_dialog).getView();
        
        // Both extras may be absent; with no FeeInfo the screen loads it over the network using
        // OrderInfo's order id.
        feeInfo = (ConfirmPayInfo) this.getIntent().getSerializableExtra("FeeInfo");
        orderInfo = (OrderInfo) this.getIntent().getSerializableExtra("OrderInfo");
        
        // Coordinates default to 0 when not passed.
        longitude = this.getIntent().getDoubleExtra("longitude", 0);
        latitude = this.getIntent().getDoubleExtra("latitude", 0);
        
        imageOptions = ImageLoader3.buildOptions(R.drawable.default_vehicle_image);
        
        if (feeInfo != null) {
            showFeeInfo(feeInfo);
        } else {
            loadingDialog.showLoading();
            fetchConfirmInfo();
        }
        
        // 支付按钮
        viewBinder.id(R.id.payconfirm_new).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }
    
    /**
     * The null check guards only the id and image fields; the later lines read feeInfo directly.
     * The car image prefers the fee info's image, then the order's, else the default drawable.
     */
    private void showFeeInfo(ConfirmPayInfo feeInfo) {
        if (feeInfo != null) {
            orderId = feeInfo.orderId;
            vehicleId = feeInfo.vehicleId;
            vehicleImage = (feeInfo.vehicleImage != null) ? feeInfo.vehicleImage :
                (orderInfo != null ? orderInfo.vehicleImage : null);
        }
        
        // 缩图
        if (!TextUtils.isEmpty(vehicleImage)) {
            ImageLoader3.display(viewBinder.id(R.id.car_image_left), 
                    ImageUrlBuilder.build(10, false, vehicleImage), imageOptions);
        } else {
            viewBinder.id(R.id.car_image_left).image(R.drawable.default_vehicle_image);
        }
        // 车名
        viewBinder.id(R.id.vehicle_title).text( !TextUtils.isEmpty(feeInfo.seriesName) ? feeInfo.seriesName : "");
        // 车牌号
        viewBinder.id(R.id.vehicle_code).text( !TextUtils.isEmpty(feeInfo.vehicleCode) ? feeInfo.vehicleCode : "");
        // 座位
        viewBinder.id(R.id.seat).text(
                (feeInfo.seats != 0 ? feeInfo.seats : 2) + "座");
        // 限行
        viewBinder.id(R.id.limit_line).text(feeInfo.limitLine);
        
        totalFee = feeInfo.totalFee;
        // 优惠券
        couponId = feeInfo.couponId;
        // Call order matters: totalFee must be set before showDiscount, which formats it.
        showDiscount(feeInfo.discountValueCN, feeInfo.needPay, feeInfo.tubiPayCN);
        
        // 无可用优惠券时，点击无效
        if (TextUtils.isEmpty(couponId)) {
            // No coupon id from the server means the coupon row stays disabled.
            viewBinder.id(R.id.coupon_select_button).enabled(false);
        }
        viewBinder.id(R.id.coupon_select_button).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the one onActivityResult checks to read the chosen coupon.
                startActivityForResult(new Intent(PayConfirmActivity.this, CouponSelectActivity.class)
                    .putExtra("orderId", orderId)
                , 1);
            }
        });
        // Runs after the coupon setup so the coupon row can be disabled again when no payment
        // method is usable.
        applyPaymentAvailability(feeInfo.creditCardPay, feeInfo.accountBlancePay);
        if (selectedPayIndex < 0)
            viewBinder.id(R.id.coupon_select_button).enabled(false);
        
        showBalance(feeInfo);
        
    }
    /**
     * Renders "余额（amount）" with the part from index 2 ("余额".length()) to the end in grey, so only
     * the amount and brackets are dimmed. Nothing changes when the balance string is empty.
     */
    private void showBalance(ConfirmPayInfo feeInfo) {
        if (!TextUtils.isEmpty(feeInfo.availableBalance)) {
            String val = "余额（" + MoneyFormatter.format(feeInfo.availableBalance) + "）";
            SpannableString ss = new SpannableString(val);
            ss.setSpan(new ForegroundColorSpan(0xFFBCBBC4), "余额".length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewBinder.id(R.id.account_balance_text).text(ss);
        }
    }
    /**
     * The discount label is the server's text, and the coupon row is enabled whenever a discount
     * value exists. The pay button reads the pay_confirm string followed by the formatted amount
     * due plus "元". When needPay is empty, val still holds the formatted total, so the button
     * shows the total instead.
     */
    private void showDiscount(String discountValue, String needPay, String tubiPayCN) {
        String val;
        if (TextUtils.isEmpty(discountValue)) {
            viewBinder.id(R.id.total_fee_discount).text(tubiPayCN);
            viewBinder.id(R.id.coupon_select_text).text("无可用优惠券").textColor(0xFFBCBBC4);
        } else {
            viewBinder.id(R.id.total_fee_discount).text(tubiPayCN);
            viewBinder.id(R.id.coupon_select_button).visible().enabled(true);
            viewBinder.id(R.id.coupon_select_text).textColor(0xFF0A091B).text(discountValue);
        }
        
        
        // 总额
        val = DistanceFormatter.format(totalFee, false);
        viewBinder.id(R.id.total_fee).text(val);
        
        // 应付金额
        if (!TextUtils.isEmpty(needPay)) {
            val = MoneyFormatter.format(needPay) + "元";
        }
        viewBinder.id(R.id.payconfirm_new).text(getResources().getString(R.string.pay_confirm) + val);
    }
    
    private void fetchConfirmInfo() {
        // Without an order id there is nothing to ask for, so no request is sent.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId)) return;
        
        MobileApiProtocol
            .rePaymentRequest(orderInfo.orderId)
            .setCallback(new ApiCallback<ConfirmPayResponse>() {
                @Override
                public void onResult(String url, ConfirmPayResponse object, ResponseStatus status) {
                    // Success needs retCode "0000" and a body. Only then is the loading view
                    // hidden and the screen filled.
                    if (object != null && "0000".equals(object.retCode) 
                            && object.body != null) {
                        loadingDialog.hideLoading();
                        feeInfo = object.body;
                        showFeeInfo(feeInfo);
                    } else {
                        // A non-"0000" code shows the server's message, or the code itself when
                        // the message is empty. A null response shows no toast, only the retry
                        // option.
                        if (object != null && object.retCode != null && !object.retCode.equals("0000")) {
                            ToastUtil.show(0, TextUtils.isEmpty(object.retMsg) ? 
                                "网络错误码["+ object.retCode +"]" : object.retMsg);
                        }
                        loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // Retry repeats the same request; success replaces feeInfo and
                                // redraws everything.
                                fetchConfirmInfo();
                            }
                        });
                    }
                    
                }
            })
            .execute(viewBinder);
    }
    
    /**
     * Card payments needing holder details use a request carrying the name and ID number and stop
     * with a dialog if either field fails validation. All other cases use the coupon payment
     * request. Both carry vehicleId, orderId, couponId and the selected index.
     */
    private void pay() {
        ApiRequest<OrderIdResponse> protocol;
        if (selectedPayIndex == 1 // 需要补充身份信息
                && isLegacyCardVersion(feeInfo.cardVersion)) {
            CharSequence csName = viewBinder.id(R.id.user_name).getText();
            CharSequence csIdNo = viewBinder.id(R.id.idno).getText();
            if (!InputValidator.isValid(csName, 1)
                    || !InputValidator.isValid(csIdNo, 1)) {
                final CommonDialog popup = new CommonDialog(this);
                popup.show("无法支付", "请补充持卡人信息。", null, null, "好"
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                return;
            }
            protocol = MobileApiProtocol
                    .executePaymentRequest(vehicleId, orderId+"", couponId, selectedPayIndex, csName.toString(), csIdNo.toString());
        } else {
                protocol = MobileApiProtocol
                        .payWithCouponRequest(vehicleId, orderId+"", couponId, selectedPayIndex);
        }
        
        // This local dialog shadows the loadingDialog field inside the callback below.
        final LoadingDialog2 loadingDialog = LoadingDialog2
                .show(this, "正在支付", false);
        
        protocol.setCallback(new ApiCallback<OrderIdResponse>() {
            @Override
            public void onResult(String url, OrderIdResponse object, ResponseStatus status) {
                // The progress dialog is cancelled before any result handling so it never stays on
                // screen.
                loadingDialog.cancel();
                if (MainActivity.isResponseError(object, false)) {
                    if (object != null && object.retCode != null) {
                        // 4006 is handled here as insufficient balance: the dialog's "充值" button
                        // opens the wallet for payment with the current balance.
                        if (object.retCode.equals("4006")) {
                            final CommonDialog popup = new CommonDialog(PayConfirmActivity.this);
                            popup.show("支付失败", "余额不足，请充值。", "取消", null, "充值"
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(PayConfirmActivity.this, MyWalletBalanceActivity.class)
                                                .putExtra("forPay", true)
                                                .putExtra("accountBalance", feeInfo.availableBalance));
                                        popup.dismiss();
                                        
                                    }
                                });
                        } else if (object.retCode.equals("4007")) {
                            final CommonDialog popup = new CommonDialog(PayConfirmActivity.this);
                            popup.show("支付失败", !TextUtils.isEmpty(object.retMsg) ? object.retMsg : 
                                "信用卡支付失败["+ object.retCode +"]", "取消", null, "充值"
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(PayConfirmActivity.this, MyWalletBalanceActivity.class)
                                                .putExtra("forPay", true)
                                                .putExtra("accountBalance", feeInfo.availableBalance));
                                        popup.dismiss();
                                        
                                    }
                                });
                        } else {
                            // Other error codes are left to MainActivity's default error handling.
                            MainActivity.isResponseError(object);
                        }
                    } else {
                        MainActivity.isResponseError(object);
                    }
                    
                    
                } else if (object != null && object.retCode.equals("0000") 
                        && object.body != null) {
                    // 跳转
                    Intent intent = new Intent(PayConfirmActivity.this, CarGivebackSuccessNewActivity.class)
                            .putExtra("orderId", object.body.orderId)
                            .putExtra("vehicleId", vehicleId)
                            .putExtra("freeInvite", object.body.freeInvite)
                            .putExtra("pay_success", true)
                        ;
                    // 分享提示
                    if (object.body.shareOrder != null) {
                        // The share extra is added only when the server sent share data.
                        intent.putExtra("shareOrder", object.body.shareOrder);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(0, "服务器返回数据错误！");
                }
            }
        })
        .execute(viewBinder);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only results from the coupon picker (request 1) that came back with OK and data change
        // the coupon.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            CouponResult couponResult = (CouponResult) data.getSerializableExtra("couponResult");
            if (couponResult != null) {
                // The returned amounts replace the labels and the pay button text. An empty
                // discount means the user chose no coupon, so the label reads "未使用优惠券".
                showDiscount(couponResult.discountValueCN, couponResult.needPay,
                        couponResult.tubiPayCN);
                if (TextUtils.isEmpty(couponResult.discountValueCN)) {
                    viewBinder.id(R.id.coupon_select_text).text("未使用优惠券").textColor(0xFFBCBBC4);
                }
                couponId = couponResult.couponId;
            } else {
                // A result without a coupon clears couponId. showDiscount(null, ...) then resets
                // the labels, and the button shows the total.
                couponId = null;
                showDiscount(null, null, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // A second press within 1000 ms exits the app. For example, presses at 5000 ms and 5600 ms
        // differ by 600, which triggers exitApp; a press at 6200 ms instead would show the toast
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            Toast.makeText(this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            InitActivity.exitApp(this);
        }
    }
    
    /** 余额变化时重新请求 */
    public void onEventMainThread(WalletInfoChangeEvent event) {
        Log.d(logTag, "onEventMainThread " + event);
        refreshBalance();
    }
    /**
     * Fetches the same repayment data but updates only the balance label, leaving coupon, fee and
     * payment method untouched. Failures are ignored silently.
     */
    private void refreshBalance() {
        if (orderId == 0) return;
        
        MobileApiProtocol
        .rePaymentRequest(orderId+"")
        .setCallback(new ApiCallback<ConfirmPayResponse>() {
            @Override
            public void onResult(String url, ConfirmPayResponse object, ResponseStatus status) {
                if (object != null && "0000".equals(object.retCode) 
                        && object.body != null) {
                    showBalance(object.body);
                }
            }
        })
        .execute(viewBinder);
    }
}
