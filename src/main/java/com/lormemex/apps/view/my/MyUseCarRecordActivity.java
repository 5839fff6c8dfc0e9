/*
 * Shows the user's car-use orders as a pull-to-refresh list fetched ten per page; tapping a row
 * opens that order's detail screen. onCreate creates the ViewHelper, initViews builds the adapter
 * and refresh listener, and loadData then requests offset 0. requestPage turns the item offset
 * into a page index. Its callback either replaces the rows (offset 0) or appends them, and calls
 * updateListMode with the server's haveNext flag. Row binding lives in the static bindItem, which
 * needs only a Context, a ViewHelper, the record and the image options, not this activity's
 * fields.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.Record;
import com.lormemex.apps.bean.resp.RecordLstResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.ImageLoader3;
import unnamed.ImageOptions;
import unnamed.ImageUrlBuilder;
import unnamed.ItemListAdapter;
import unnamed.ListItemBinder;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyUseCarRecordActivity extends Activity {
    private static final String logTag = LogUtil.tagFor(MyUseCarRecordActivity.class);

    PullToRefreshListView listView;
    ItemListAdapter<Record> adapter;
    LoadingDialog loadingDialog;

    private ViewHelper query;


    ImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_use_car_record_activity);

        query = new ViewHelper(this);
        initViews(savedInstanceState);
        loadData();
    }

    private void initViews(Bundle savedInstanceState) {

        new ClickBinder(query, R.string.title_my_use_car_record).setLeftButton(R.drawable.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyUseCarRecordActivity.this.finish();
            }
        });
        // Built before the adapter because bindView passes these options to bindItem for every
        // row.
        imageOptions = ImageLoader3.buildOptions(R.drawable.pic_failed);
        listView = (PullToRefreshListView) query.find(R.id.listView).get();
        loadingDialog = (LoadingDialog) query.find(R.id.loadingDlg).get();
        // Hidden again in the response callback whatever the outcome.
        loadingDialog.showLoading();
        adapter = new ItemListAdapter<Record>(this, listView.getRefreshableView(), R.layout.layout_my_use_car_record_item, new ListItemBinder<Record>() {
            @Override
            public String getKey(Record itemInfo) {
                return null;
            }

            @Override
            public void bindView(ViewHelper aq, Record itemInfo, int position, View convertView, ViewGroup parent) {
                bindItem(MyUseCarRecordActivity.this, aq, itemInfo, imageOptions);
            }
        });
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestPage(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up past the end of the data only stops the spinner and shows a last-page
                // toast. The spinner is stopped through post so it runs after this callback
                // returns. Otherwise the next page starts at the current row count.
                if (!adapter.isEnd()) {
                    requestPage(adapter.getCount());
                } else {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                    ToastUtil.show(0, "已到达最后一页!");
                }
            }
        });
    }

    /**
     * Fills one row from a Record. The vehicle image is loaded from a URL built by
     * ImageUrlBuilder, or the pic_failed drawable is set directly when vehicleImage is empty. Text
     * fields are copied as they are: the order id gets a label prefix, and brand and series are
     * joined by a space.
     */
    public static void bindItem(final Context context, ViewHelper aq, final Record itemInfo, ImageOptions imageOptions) {
        if (!TextUtils.isEmpty(itemInfo.vehicleImage)) {
            String url = ImageUrlBuilder.build(10, false, itemInfo.vehicleImage);
            ImageLoader3.display(aq.find(R.id.ivHead), url, imageOptions);
        } else {
            aq.find(R.id.ivHead).image(R.drawable.pic_failed);
        }
        aq.find(R.id.tvOrderID).text("订单编号：" + itemInfo.orderId);
        aq.find(R.id.tvTime).text(itemInfo.startTime);
        aq.find(R.id.tvCarModel).text(itemInfo.brandName + " " + itemInfo.seriesName);
        aq.find(R.id.tvCarCode).text(itemInfo.vehicleCode);
        aq.find(R.id.tvUseTime).text(itemInfo.costTime);
        aq.find(R.id.tvUseMeage).text(itemInfo.costMiles);
        // Each bind sets a fresh listener that captures this row's record, so a reused row view
        // opens the order it currently shows.
        aq.find(R.id.item).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyUseCarRecordDetailActivity.launch(context, itemInfo.orderId);
                    }
                }
        );


    }

    private void loadData() {
        requestPage(0);
    }

    private void requestPage(final int offset) {
        // convert the item offset into a page index of 10 items per page
        int page = (offset + 10 - 1) / 10;
        // Example: a pull-up after 20 rows gives (20 + 9) / 10 = 2, the third page when counting
        // from 0.
        MobileApiProtocol.orderListRequest(page, 10).setCallback(new ApiCallback<RecordLstResponse>() {
            @Override
            public void onResult(String url, RecordLstResponse object, ResponseStatus status) {
                // Both indicators are cleared first, so they stop even when the response is an
                // error.
                listView.onRefreshComplete();
                loadingDialog.hideLoading();
                // Only isResponseError decides success here; the HTTP status is not consulted.
                if (!MainActivity.isResponseError(object)) {
                    if (object.body != null && object.body.orders != null) {
                        if (object.body.haveNext == 0) {
                            updateListMode(false);
                        } else {
                            updateListMode(true);
                        }
                        // Offset 0 replaces the rows. A non-empty first page also reveals
                        // list_content and attaches the adapter to the list again.
                        if (offset == 0) {
                            if (object.body.orders.size() == 0) {
                                query.find(R.id.nodata).show();
                                // An empty first page still calls setItems so old rows are cleared
                                // under the nodata view.
                                adapter.setItems(object.body.orders);
                            } else {
                                query.find(R.id.nodata).hide();
                                adapter.setItems(object.body.orders);
                                query.find(R.id.list_content).show();
                                listView.setAdapter(adapter);
                            }
                        } else {
                            adapter.addItems(object.body.orders);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.show(0, "服务器数据错误，稍后重试！");
                    }
                }
            }
        }).execute(this.query);
    }

    /**
     * true keeps both pull directions; false leaves only pull-down refresh and removes the pull-up
     * gesture that loads more.
     */
    private void updateListMode(boolean hasNext) {
        if (hasNext) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

}
