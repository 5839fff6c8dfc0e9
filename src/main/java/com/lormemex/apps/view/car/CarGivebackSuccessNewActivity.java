/*
 * Shows the order-finished screen after a car is returned, with three actions: re-lock the car's
 * door, share the order to WeChat friends or Moments, and finish back to the main screen. The
 * order id, vehicle id and share data are read once from the launching intent in initViews and
 * then read by the click handlers. The bottom share sheet and the back key work together: back
 * first closes an open sheet, and otherwise it asks for a second press within one second before
 * the whole app exits.
 */
package com.lormemex.apps.view.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.ShareOrder;
import com.lormemex.apps.bean.resp.OrderIdResponse;
import com.lormemex.apps.view.MainActivity;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.StatsTracker;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class CarGivebackSuccessNewActivity extends Activity {
    private static final String logTag = LogUtil.tagFor(CarGivebackSuccessNewActivity.class);

    private ViewHelper viewHolder;
    private int orderId, vehicleId;
    private ShareOrder shareOrder;
    private int freeInvite = 0;
    /**
     * Time of the last back press that showed the exit prompt; 0 means none yet, so the first
     * press always prompts.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_giveback_success_new);
        viewHolder = new ViewHelper(this);
        initViews(savedInstanceState);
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

    private void initViews(Bundle savedInstanceState) {
        ClickBinder headerUtils = new ClickBinder(viewHolder, "订单完成");
        // Only a screen launched with "pay_success" set gets the right-hand header button that
        // finishes with RESULT_OK.
        boolean isFromPay = getIntent().getBooleanExtra("pay_success", false);
        if (isFromPay) {
            headerUtils.setRightText("完成", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CarGivebackSuccessNewActivity.this.setResult(RESULT_OK);
                    // MainActivity is started only when it is not already active, so finishing
                    // here still leaves a main screen to land on.
                    if (!MainActivity.isActive) {
                        startActivity(new Intent(CarGivebackSuccessNewActivity.this, MainActivity.class));
                    }
                    finish();
                }
            });
        }

        orderId = getIntent().getIntExtra("orderId", 0);
        vehicleId = getIntent().getIntExtra("vehicleId", 0);
        freeInvite = getIntent().getIntExtra("freeInvite", 0);
        shareOrder = (ShareOrder) getIntent().getSerializableExtra("shareOrder");

        viewHolder.find(R.id.car_giveback_success_new_id_relock_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids default to 0 when the intent lacks them, so in that case the re-lock
                // click does nothing and sends no request.
                if (vehicleId <= 0 || orderId <= 0) {
                    return;
                }
                final LoadingDialog2 loadingDialog = LoadingDialog2.show(CarGivebackSuccessNewActivity.this);
                MobileApiProtocol.relockDoorRequest(vehicleId, orderId + "")
                        .setCallback(new ApiCallback<OrderIdResponse>() {
                            @Override
                            public void onResult(String url, OrderIdResponse response, ResponseStatus status) {
                                // The dialog is cancelled before any check, so it closes on every
                                // outcome, including a null response.
                                loadingDialog.cancel();
                                if (!MainActivity.isResponseError(response)) {
                                    // A response counts as good only if it is non-null, has
                                    // retCode "0000" and has a body; anything else, when
                                    // isResponseError reports no error, shows the data-error
                                    // toast.
                                    if (response == null || !response.retCode.equals("0000") || response.body == null) {
                                        ToastUtil.show(Toast.LENGTH_SHORT, "服务器返回数据错误！");
                                        return;
                                    }
                                }
                            }
                        })
                        .execute(viewHolder);
            }
        });

        // 显示分享面板
        viewHolder.find(R.id.car_giveback_success_new_id_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share sheet; the two buttons below and onBackPressed hide it again.
                viewHolder.find(R.id.common_bottom_sheet_group_id).show();
            }
        });

        // 分享至微信好友
        viewHolder.find(R.id.common_bottom_sheet_wechat_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareOrder is null when the intent carried no "shareOrder" extra, so sharing
                // then only shows a failure toast.
                if (shareOrder != null) {
                    MainActivity.shareOrderToWeChat(CarGivebackSuccessNewActivity.this, shareOrder, false);
                } else {
                    ToastUtil.show("分享失败！");
                }
                // The sheet is hidden whether or not the share was started.
                viewHolder.find(R.id.common_bottom_sheet_group_id).hide();
            }
        });

        // 分享至微信好友圈
        viewHolder.find(R.id.common_bottom_sheet_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareOrder != null) {
                    // Same as the friends button except the last argument is true, which is what
                    // tells shareOrderToWeChat to target Moments.
                    MainActivity.shareOrderToWeChat(CarGivebackSuccessNewActivity.this, shareOrder, true);
                } else {
                    ToastUtil.show("分享失败！");
                }
                viewHolder.find(R.id.common_bottom_sheet_group_id).hide();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open share sheet takes the back press, so the exit prompt never appears while the
        // sheet is showing.
        if (viewHolder.find(R.id.common_bottom_sheet_group_id).getView().getVisibility() == View.VISIBLE) {
            viewHolder.find(R.id.common_bottom_sheet_group_id).hide();
        } else {
            // Example: a press at t=5000 ms prompts and stores 5000; a second press at 5800 ms is
            // 800 ms later and exits the app, but one at 6200 ms is 1200 ms later and only prompts
            // again.
            if (System.currentTimeMillis() - lastBackPressTime > 1000) {
                Toast.makeText(this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                InitActivity.exitApp(this);
            }
        }
    }
}
