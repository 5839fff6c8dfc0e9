/*
 * Shows one order's detail: vehicle, start time, use time and mileage, payment amounts and
 * channel, an optional coupon, and any illegals records. launch puts the order id into the Intent
 * under "orderId", and initViews reads it back before loadDetail uses it for the request. On an
 * error response the loading dialog switches to a retry state whose callback calls loadDetail
 * again. On success the dialog is hidden and the body is passed to bindOrder and bindIllegals.
 * bindOrder uses buildPriceText for the styled payment line.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.IllegalInfo;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.bean.resp.RecordDetailResponse;
import com.lormemex.apps.view.AdActivity;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ApiCallback;
import unnamed.ApiUrls;
import unnamed.ClickBinder;
import unnamed.DensityUtil;
import unnamed.ImageLoader3;
import unnamed.ImageOptions;
import unnamed.ImageUrlBuilder;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyUseCarRecordDetailActivity extends Activity {
    private static final String logTag = LogUtil.tagFor(MyUseCarRecordDetailActivity.class);

    private ViewHelper query;

    private String orderId;
	
    LoadingDialog loadingDialog;

    ImageOptions imageOptions;

    /**
     * The extra key must stay "orderId", the key initViews reads back.
     */
    public static void launch(Context context, String orderId) {
        Intent intent = new Intent(context, MyUseCarRecordDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_use_car_record_detail_activity);

        query = new ViewHelper(this);
        initViews(savedInstanceState);
        loadDetail();
    }

    private void initViews(Bundle savedInstanceState) {

        new ClickBinder(query, R.string.title_order_detail).setLeftButton(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUseCarRecordDetailActivity.this.finish();
            }
        });
        // Read here, before onCreate calls loadDetail, which sends it in the request.
        orderId = getIntent().getStringExtra("orderId");
		
        imageOptions = ImageLoader3.buildOptions(R.drawable.pic_failed);
        loadingDialog = (LoadingDialog) query.find(R.id.loading_view).get();
        // Stays visible until a successful response; an error turns it into the retry prompt
        // instead.
        loadingDialog.showLoading();
    }

    private void loadDetail() {
        MobileApiProtocol.getOrderDetailRequest(orderId).setCallback(new ApiCallback<RecordDetailResponse>() {
            @Override
            public void onResult(String url, RecordDetailResponse object, ResponseStatus status) {
                // On error the method returns without binding, and each retry re-enters loadDetail
                // with the same orderId and a new callback.
                if (MainActivity.isResponseError(object)) {
                    loadingDialog.showRetry(new LoadingDialog.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            loadDetail();
                        }
                    });
                    return;
                }
                // When the object or its body is null, only a toast is shown and the loading
                // dialog is left in place.
                if (object != null && object.body != null) {
                    loadingDialog.hideLoading();
                    bindOrder(object.body.order);
                    bindIllegals(object.body.illegals);
                } else {
                    ToastUtil.show(0, "服务器返回数据错误！");
                }
            }
        }).execute(query);
    }

    private void bindOrder(final OrderInfo orderInfo) {
        // The coupon row appears only for a non-empty coupon and is hidden otherwise.
        if (!TextUtils.isEmpty(orderInfo.coupon)) {
            query.find(R.id.vCouponLayout).show();
            query.find(R.id.tvCoupon).text(orderInfo.coupon);
        } else{
            query.find(R.id.vCouponLayout).hide();
        }
        query.find(R.id.tvTubiPayModeCN).text(orderInfo.tubiPayCN);
        query.find(R.id.tvShouldPayCash).text(orderInfo.shouldPay);
        // needPay is shown whenever it is non-null, even when it is empty; only a null needPay
        // falls back to actualPay.
        query.find(R.id.tvPayCash).text(orderInfo.needPay != null ? orderInfo.needPay : orderInfo.actualPay);
        query.find(R.id.tvPayMode).text(buildPriceText(orderInfo));
        if (!TextUtils.isEmpty(orderInfo.vehicleImage)) {
            String url = ImageUrlBuilder.build(10, false, orderInfo.vehicleImage);
            ImageLoader3.display(query.find(R.id.ivHead), url, imageOptions);
        } else {
            query.find(R.id.ivHead).image(R.drawable.pic_failed);
        }
        query.find(R.id.tvOrderID).text("订单编号：" + orderInfo.orderId);
        query.find(R.id.tvTime).text(orderInfo.startTime);
        // The distance field is always hidden on this screen.
        query.find(R.id.tvDistance).hide();
        query.find(R.id.tvCarModel).text(orderInfo.brandName + " " + orderInfo.seriesName);
        query.find(R.id.tvCarCode).text(orderInfo.vehicleCode);
        query.find(R.id.tvUseTime).text(orderInfo.costTime);
        query.find(R.id.tvUseMeage).text(orderInfo.costMiles);
    }

    /**
     * Builds the payment line as actualPay followed by the channel name in parentheses. A
     * non-empty payChannelCN wins; otherwise the codes BALANCE and CREDIT map to fixed labels. Any
     * other code leaves no label, which gives plain actualPay. Example: actualPay "12.5" with
     * BALANCE gives "12.5(余额支付)", 10 characters. The size span enlarges only index 0, the "1", to
     * 26 dp converted to pixels. The gray span runs from index 4, the length of "12.5", to 10,
     * covering the label.
     */
    private SpannableString buildPriceText(OrderInfo orderInfo) {
        String payChannelText = "";
        if (!TextUtils.isEmpty(orderInfo.payChannelCN)) {
            payChannelText = orderInfo.payChannelCN;
        } else if (!TextUtils.isEmpty(orderInfo.payChannel)) {
            if (orderInfo.payChannel.equals("BALANCE")) {
                payChannelText = "余额支付";
            } else  if (orderInfo.payChannel.equals("CREDIT")) {
                payChannelText = "信用卡支付";
            }
        }
        SpannableString text;
        if (!TextUtils.isEmpty(payChannelText)) {
            text = new SpannableString(orderInfo.actualPay + "(" + payChannelText + ")");
            text.setSpan(new AbsoluteSizeSpan((int)DensityUtil.dp2px(26)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(0xff999999), orderInfo.actualPay.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text = new SpannableString(orderInfo.actualPay);
        }
        return text;
    }

    /**
     * With at least one record, the title becomes tappable and one inflated item per record is
     * appended to vLayoutIllegals. A null or empty array hides both the title and the container.
     */
    private void bindIllegals(IllegalInfo[] illegals) {
        if (illegals != null && illegals.length > 0) {
            query.find(R.id.tvIllegalTitle).show().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdActivity.start(MyUseCarRecordDetailActivity.this, ApiUrls.getIllegalUrl(), "违章处理");

                }
            });
            ViewGroup vg = (ViewGroup) query.find(R.id.vLayoutIllegals).show().get();
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < illegals.length; i++) {
                // Each item is inflated with no parent and added to vg before query.recycle(view).
                // The find calls that follow use ids from the item layout, so this order is kept
                // for every record.
                View view = inflater.inflate(R.layout.layout_illegal_item, null, false);
                vg.addView(view);
                query.recycle(view);
                query.find(R.id.tvIllegalTime).text(illegals[i].time);
                query.find(R.id.tvIllegalLocation).text(illegals[i].position);
                query.find(R.id.tvIllegalDesc).text(illegals[i].illeDesc);
                // Status 0 sets the gray icon; 1 sets the red icon and red text on time, location
                // and description; 2 sets the yellow icon. Any other value keeps the icon from the
                // layout, and statusDesc is set in every case.
                switch (illegals[i].status) {
                    case 0:
                        query.find(R.id.ivIllegalIcon).image(R.drawable.icon_illegal_gray);
                        break;
                    case 1:
                        query.find(R.id.ivIllegalIcon).image(R.drawable.icon_illegal_red);
                        query.find(R.id.tvIllegalTime).textColor(R.color.red);
                        query.find(R.id.tvIllegalLocation).textColor(R.color.red);
                        query.find(R.id.tvIllegalDesc).textColor(R.color.red);
                        break;
                    case 2:
                        query.find(R.id.ivIllegalIcon).image(R.drawable.icon_illegal_yellow);
                        break;
                }
                query.find(R.id.tvIllegalStatus).text(illegals[i].statusDesc);
            }
        } else {
            query.find(R.id.vLayoutIllegals).hide();
            query.find(R.id.tvIllegalTitle).hide();
        }
    }

}
