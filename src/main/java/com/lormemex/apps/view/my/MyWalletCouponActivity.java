/*
 * Shows the user's coupons in a pull-to-refresh list that loads ten items per request. onCreate
 * builds the views and asks for the first page. Pulling down reloads from offset zero, and pulling
 * up asks for more from the adapter's current item count unless couponAdapter.isEnd() is true.
 * Each successful response sets whether pull-up stays enabled, switches between the empty view and
 * the list, and either replaces or appends the adapter's items. bindCouponItem fills each row,
 * shrinking the text around the discount's leading number and styling the row by coupon status.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.Coupon;
import com.lormemex.apps.bean.resp.CouponLstResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.ListItemBinder;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ItemListAdapter;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyWalletCouponActivity extends Activity {
    private static final String logTag = MyWalletCouponActivity.class
            .getSimpleName();

    /**
     * Looks up views in this activity's layout; initViews and the loadPage callback both use it to
     * reach views by id.
     */
    private ViewHelper viewFinder;

    private LoadingDialog loadingDialog;

    private PullToRefreshListView couponList;
    /**
     * Holds the coupons on screen; its item count is the offset that pull-up passes to loadPage.
     */
    private ItemListAdapter<Coupon> couponAdapter;

    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_coupon);

        viewFinder = new ViewHelper(this);
        initViews();

        loadFirstPage();
    }

    private void initViews() {
        ClickBinder binder = new ClickBinder(viewFinder, "优惠券");
        binder.setLeftButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadingDialog = (LoadingDialog) viewFinder.id(R.id.loading_dialog).getView();
        // The spinner stays up until the first loadPage callback hides it, whatever the response.
        loadingDialog.showLoading();

        couponList = (PullToRefreshListView) viewFinder.id(R.id.coupon_list).getView();
        // 初始化优惠券列表
        couponList.setMode(PullToRefreshBase.Mode.BOTH);
        couponAdapter = new ItemListAdapter<>(this,
                couponList.getRefreshableView(),
                R.layout.my_wallet_coupon_item,
                new ListItemBinder<Coupon>() {
                    @Override
                    public String getKey(Coupon itemInfo) {
                        return null;
                    }

                    @Override
                    public void bindView(ViewHelper aq, Coupon itemInfo,
                                       int position, View convertView,
                                       ViewGroup parent) {
                        bindCouponItem(aq, itemInfo, position, convertView,
                                parent);
                    }
                });
        couponList.setAdapter(couponAdapter);
        couponList.setMode(PullToRefreshBase.Mode.BOTH);
        couponList
                .setOnRefreshListener(
                        new PullToRefreshBase.OnRefreshListener2<ListView>() {
                            @Override
                            public void onPullDownToRefresh(
                                    PullToRefreshBase<ListView> refreshView) {
                                // Offset 0 makes the callback replace the adapter's items instead
                                // of appending to them.
                                loadPage(0);
                            }

                            @Override
                            public void onPullUpToRefresh(
                                    PullToRefreshBase<ListView> refreshView) {
                                if (!couponAdapter.isEnd()) {
                                    // Passes the number of items already shown as the offset; with
                                    // 20 items this asks for page (20+9)/10 = 2.
                                    loadPage(couponAdapter.getCount());
                                } else {
                                    // Posted to the view's queue so the refresh indicator is
                                    // cleared after this pull-up callback returns.
                                    couponList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            couponList.onRefreshComplete();
                                        }
                                    });
                                    ToastUtil.show(0,
                                            "已到达最后一页!");
                                }
                            }
                        });
    }

    /**
     * Static and uses only its arguments, so it can bind a coupon row outside this activity as
     * well.
     */
    public static void bindCouponItem(ViewHelper aq, Coupon coupon,
                                      int position, View convertView, ViewGroup parent) {
        aq.id(R.id.coupon_name).text(coupon.title);

        aq.id(R.id.youxiaoqi).text(coupon.validity);

        // Only the number keeps full size, and the text before and after it is drawn at half size.
        // For "¥20元" the number is "20", start is 1 and end is 3, so "¥" and "元" shrink. If there
        // is no digit, the text is shown unchanged.
        if (!TextUtils.isEmpty(coupon.discountValue)) {
            String num = extractLeadingNumber(coupon.discountValue);
            SpannableString ss = new SpannableString(coupon.discountValue);
            if (num != null) {
                // indexOf finds the same position the number was cut from, because no earlier
                // match can exist before the first digit.
                int start = coupon.discountValue.indexOf(num);
                int end = start + num.length();
                if (start > 0) {
                    ss.setSpan(new RelativeSizeSpan(0.5f), 0, start,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (end < coupon.discountValue.length()) {
                    ss.setSpan(new RelativeSizeSpan(0.5f), end,
                            coupon.discountValue.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            aq.id(R.id.coupon_price).text(ss);
        } else {
            aq.id(R.id.coupon_price).text("");
        }

        // An empty or null requiredValue shows a fixed fallback label.
        aq.id(R.id.coupon_meas).text((!TextUtils.isEmpty(coupon.requiredValue) ? coupon.requiredValue
                : "无限制"));
        // Only status 1 uses coupon_bg_1, orange text and a hidden side label. Statuses 2, 3 or 4,
        // 5 and any other value use coupon_bg_2 and black text and differ only in the label. Every
        // branch sets the same four views, so a reused row view would keep nothing from an earlier
        // coupon.
        if (coupon.status == 1) {
            aq.id(R.id.coupon_iv)
                    .background(R.drawable.coupon_bg_1);
            aq.id(R.id.coupon_price).textColor(R.color.coupon_text_orange);
            aq.id(R.id.coupon_name).textColor(R.color.coupon_text_orange);

            // invisible keeps the label's space, so the layout matches the other statuses.
            aq.id(R.id.coupon_title_left)
                    .invisible();
        } else if (coupon.status == 2) {
            aq.id(R.id.coupon_iv)
                    .background(R.drawable.coupon_bg_2);
            aq.id(R.id.coupon_price).textColor(R.color.coupon_text_black);
            aq.id(R.id.coupon_name).textColor(R.color.coupon_text_black);

            aq.id(R.id.coupon_title_left)
                    .text("（已使用）").visible();

        } else if (coupon.status == 3 || coupon.status == 4) {
            aq.id(R.id.coupon_iv)
                    .background(R.drawable.coupon_bg_2);
            aq.id(R.id.coupon_price).textColor(R.color.coupon_text_black);
            aq.id(R.id.coupon_name).textColor(R.color.coupon_text_black);

            aq.id(R.id.coupon_title_left)
                    .text("（已过期）").visible();
        } else if (coupon.status == 5) {
            aq.id(R.id.coupon_iv)
                    .background(R.drawable.coupon_bg_2);
            aq.id(R.id.coupon_price).textColor(R.color.coupon_text_black);
            aq.id(R.id.coupon_name).textColor(R.color.coupon_text_black);

            aq.id(R.id.coupon_title_left)
                    .text("（已锁定）").visible();
        } else {
            aq.id(R.id.coupon_iv)
                    .background(R.drawable.coupon_bg_2);
            aq.id(R.id.coupon_price).textColor(R.color.coupon_text_black);
            aq.id(R.id.coupon_name).textColor(R.color.coupon_text_black);

            aq.id(R.id.coupon_title_left)
                    .text("（未激活）").visible();
        }
    }

    /**
     * Returns the first run that starts at a digit and continues through digits and dots.
     * "满100.5元" gives "100.5", ".5" gives "5" because a dot before the first digit is skipped, and
     * "12." keeps its trailing dot. Returns null for null input or a string with no digit.
     */
    private static String extractLeadingNumber(String price) {
        String num = null;
        if (price != null) {
            int start = -1;
            int end = -1;
            for (int i = 0; i < price.length(); i++) {
                if (start < 0) {
                    if (Character.isDigit(price.charAt(i))) {
                        start = i;
                    }
                } else {
                    if (!Character.isDigit(price.charAt(i)) && price.charAt(i) != '.') {
                        end = i;
                        num = price.substring(start, i);
                        break;
                    }
                }
            }
            // 数字一直到尾部
            if (end < 0 && start >= 0) {
                num = price.substring(start);
            }
        }
        return num;
    }

    private void loadFirstPage() {
        loadPage(0);
    }

    /**
     * start is an item offset, not a page. The page requested is start/10 rounded up with size 10,
     * so 0 gives page 0, 10 gives 1 and 15 gives 2.
     */
    private void loadPage(final int start) {
        MobileApiProtocol.couponListRequest(
                (start + 10 - 1) / 10, 10)
                .setCallback(new ApiCallback<CouponLstResponse>() {
            @Override
            public void onResult(String url, CouponLstResponse object,
                                 ResponseStatus status) {
                // Clearing the refresh indicator and the spinner before any checks means a failed
                // request does not leave either one showing.
                couponList.onRefreshComplete();
                loadingDialog.hideLoading();

                // Only a response that isResponseError accepts changes the list or the pull mode.
                if (!MainActivity.isResponseError(object)) {
                    if (object.body != null
                            && object.body.coupons != null) {
                        // haveNext 0 allows only pull-down. Any other value enables both
                        // directions again, which undoes the limit after pull-down reloads a list
                        // that has more pages.
                        if (object.body.haveNext == 0) {
                            couponList
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            couponList
                                    .setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        // Offset 0 is a full reload, so it sets the items or shows the empty view
                        // when no coupons come back.
                        if (start == 0) {
                            if (object.body.coupons.size() == 0) {
                                viewFinder
                                        .id(R.id.none_content).visible();
                                viewFinder
                                        .id(R.id.list_content).gone();
                            } else {
                                viewFinder
                                        .id(R.id.none_content).gone();
                                viewFinder
                                        .id(R.id.list_content).visible();
                                couponAdapter.setItems(object.body.coupons);
                            }
                        } else {
                            viewFinder
                                    .id(R.id.none_content).gone();
                            viewFinder
                                    .id(R.id.list_content).visible();
                            // A later page is appended to the existing items, and the list is told
                            // to redraw.
                            couponAdapter.addItems(object.body.coupons);
                            couponAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A missing body or coupon list leaves the list and pull mode unchanged
                        // and only shows a toast.
                        ToastUtil.show(0,
                                "服务器返回数据错误！");
                    }

                    couponList.onRefreshComplete();
                }
            }
        }).execute(viewFinder);

    }
}
