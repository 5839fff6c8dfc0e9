/*
 * Lets the user pick a coupon for an order from a list that loads ten at a time and supports
 * pull-to-refresh and pull-up paging. Picking a coupon, or the header's no-coupon row, sends the
 * order id and coupon id to the server to recalculate the amount. On success, the returned body is
 * set as the "couponResult" extra of a RESULT_OK result, and the screen finishes. loadCoupons(0)
 * replaces the list, while a non-zero start appends the next page. The adapter's end flag and the
 * list's pull mode together decide whether pull-up may fetch more.
 */
package com.lormemex.apps.view.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.Coupon;
import com.lormemex.apps.bean.resp.CouponCalcResponse;
import com.lormemex.apps.bean.resp.CouponLstResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.my.MyWalletCouponActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.MobileAccountProtocol;
import unnamed.MobileApiProtocol;
import unnamed.ItemListAdapter;
import unnamed.ListItemBinder;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class CouponSelectActivity extends Activity {
    private static final String logTag = LogUtil.tagFor(CouponSelectActivity.class);

    private ViewHelper viewHolder;
    private int pageNumber = 1;
    /**
     * Kept as text because both requests take a string id; a missing "orderId" extra becomes "0".
     */
    private String orderId;
    private LoadingDialog loadingDialog;
    private PullToRefreshListView listView;
    private ItemListAdapter<Coupon> couponAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_select);
        viewHolder = new ViewHelper(this);
        initViews();
        loadFirstPage();
    }

    private void initViews() {
        new ClickBinder(viewHolder, "选择优惠券")
                .setLeftButton(R.drawable.back_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back button also returns RESULT_OK but with no "couponResult" extra,
                        // so the caller gets no recalculated amount.
                        CouponSelectActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                });
        orderId = getIntent().getIntExtra("orderId", 0) + "";
        loadingDialog = (LoadingDialog) viewHolder.find(R.id.progressbar).getView();
        listView = (PullToRefreshListView) viewHolder.find(R.id.list_view).getView();
        // BOTH enables pull-down to reload and pull-up to page; loadCoupons narrows this to
        // pull-down only once the last page arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        couponAdapter = new ItemListAdapter<Coupon>(
                this, listView.getRefreshableView(), R.layout.my_wallet_coupon_item,
                new ListItemBinder<Coupon>() {
                    @Override
                    public String getKey(Coupon itemInfo) {
                        return null;
                    }

                    @Override
                    public void bindView(ViewHelper holder, Coupon itemInfo,
                                                  int position, View convertView, ViewGroup parent) {
                        // Rows use the same binding as the wallet coupon list.
                        MyWalletCouponActivity.bindCouponItem(holder, itemInfo, position, convertView, parent);
                    }
                });

        View view = View.inflate(this, R.layout.coupon_select_header, null);
        listView.getRefreshableView().addHeaderView(view);
        view.findViewById(R.id.coupon_select_id_no_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty couponId is how the no-coupon choice is sent to the amount calculation.
                Coupon c = new Coupon();
                c.couponId = "";
                applyCoupon(c);
            }
        });

        listView.setAdapter(couponAdapter);

        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions include header rows, so they are shifted. Example: with one header,
                // tapping position 1 gives coupon 0; a header tap gives -1 and is ignored here,
                // because the header has its own listener.
                position -= listView.getRefreshableView().getHeaderViewsCount();
                if (position >= 0 && position < couponAdapter.getCount()) {
                    Coupon coupon = couponAdapter.getItem(position);
                    applyCoupon(coupon);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-down always restarts from start 0, which replaces the items and may
                // re-enable pull-up.
                loadCoupons(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (!couponAdapter.isEnd()) {
                    // The number of items already loaded is the start of the next page.
                    loadCoupons(couponAdapter.getCount());
                } else {
                    // onRefreshComplete is posted so it runs after this refresh callback returns,
                    // ending the spinner even though no request is made.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                    ToastUtil.show(Toast.LENGTH_SHORT, "已到达最后一页!");
                }
            }
        });
    }

    private void loadFirstPage() {
        loadCoupons(0);
    }

    private void loadCoupons(final int start) {
        MobileApiProtocol.suitableCouponRequest(
                orderId, (start + 10 - 1) / 10, 10)
                .setCallback(new ApiCallback<CouponLstResponse>() {
                    @Override
                    public void onResult(String url, CouponLstResponse response, ResponseStatus status) {
                        // The refresh spinner and the loading view are stopped on every outcome,
                        // before the response is checked.
                        listView.onRefreshComplete();
                        loadingDialog.hideLoading();
                        if (!MainActivity.isResponseError(response)) {
                            if (response.body != null && response.body.coupons != null) {
                                // Fewer than 10 coupons marks the end. Exactly 10 keeps pull-up
                                // on, so if nothing remains, the next pull-up returns 0 items and
                                // sets the end then.
                                if (response.body.coupons.size() < 10) {
                                    couponAdapter.setEnd();
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // start 0 replaces the whole list; later pages are appended and
                                // need an explicit notifyDataSetChanged.
                                if (start == 0) {
                                    couponAdapter.setItems(response.body.coupons);
                                } else {
                                    couponAdapter.addItems(response.body.coupons);
                                    couponAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.show(Toast.LENGTH_SHORT, "服务器返回数据错误！");
                            }
                        }
                    }
                }).execute(viewHolder);
    }

    private void applyCoupon(Coupon coupon) {
        // The blocking dialog stays up until the amount calculation answers, and is cancelled
        // before the response is checked.
        final LoadingDialog2 wxLoadingDialog = LoadingDialog2.show(this);
        MobileAccountProtocol.calculateOrderAmountRequest(orderId, coupon.couponId)
                .setCallback(new ApiCallback<CouponCalcResponse>() {
                    @Override
                    public void onResult(String url, CouponCalcResponse response, ResponseStatus status) {
                        wxLoadingDialog.cancel();
                        if (!MainActivity.isResponseError(response)) {
                            if (response.body != null) {
                                Intent intent = new Intent();
                                // The recalculated body travels back to the caller under
                                // "couponResult", and then the screen closes.
                                CouponSelectActivity.this.setResult(
                                        RESULT_OK, intent.putExtra("couponResult", response.body));
                                Log.e(logTag, "callback: " + response.body.couponId + "::" + response.body.discountValue + "::" + response.body.discountValueCN + "::" + response.body.needPay + "::" + response.body.orderId + "::" + response.body.tubiPay + "::" + response.body.tubiPayCN);
                                finish();
                            } else {
                                ToastUtil.show(Toast.LENGTH_SHORT, "服务器返回数据错误！");
                            }
                        }
                    }
                })
                .execute(viewHolder);
    }
}
