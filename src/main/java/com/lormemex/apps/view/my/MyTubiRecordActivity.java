/*
 * Shows the user's tubi records as a pull-to-refresh list loaded ten at a time. onCreate creates
 * the ViewHelper first. initViews then sets up the title bar, loading dialog, adapter and refresh
 * listener, and only after that does loadData request the first page, because the response
 * callback uses those fields. Pulling down reloads from offset 0 and replaces the rows; pulling up
 * requests the page after the current item count and appends it. Each response uses the server's
 * haveNext flag to decide whether pull-up stays enabled.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.TubiRecord;
import com.lormemex.apps.bean.resp.TubiRecordLstResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.ItemListAdapter;
import unnamed.ListItemBinder;
import unnamed.MobileApiProtocol;
import unnamed.MoneyFormatter;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyTubiRecordActivity extends Activity {
    private static final String logTag = MyTubiRecordActivity.class.getSimpleName();
    private ViewHelper query;

    private PullToRefreshListView listView;
    private ItemListAdapter<TubiRecord> adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_tubi_record_activity);
        query = new ViewHelper(this);
        initViews();
        loadData();
    }

    private void initViews() {
        new ClickBinder(query, "账单明细").setLeftButton(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingDialog = (LoadingDialog) query.find(R.id.loadingDlg).get();
        // The dialog stays up until the first response arrives; the callback hides it whether or
        // not the request succeeded.
        loadingDialog.showLoading();
        listView = (PullToRefreshListView) query.find(R.id.listView).get();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ItemListAdapter<TubiRecord>(this, listView.getRefreshableView(), R.layout.layout_tubi_record_item, new ListItemBinder<TubiRecord>() {
            @Override
            public String getKey(TubiRecord itemInfo) {
                return null;
            }

            @Override
            public void bindView(ViewHelper aq, TubiRecord itemInfo, int position, View convertView, ViewGroup parent) {
				aq.find(R.id.time).text(itemInfo.createTime);
				// equalsIgnoreCase is called on fundType, so it must be non-null. "OUT" in any
				// letter case gives a "-" prefix and every other value gives "+", followed by the
				// formatted amount and the 元 unit.
				aq.find(R.id.fundAmount).text((itemInfo.fundType.equalsIgnoreCase("OUT") ? "-" : "+") + MoneyFormatter.format(itemInfo.amount) + "元");
                String typeText;
                // A non-empty typeStr from the server wins. Otherwise channel picks a fixed label,
                // and an unrecognised channel falls back to the ORDER_PAY label. channel is read
                // only in this branch, so it must be non-null when typeStr is empty.
                if (!TextUtils.isEmpty(itemInfo.typeStr)) {
                    typeText = itemInfo.typeStr;
                } else if (itemInfo.channel.equalsIgnoreCase("ORDER_PAY")) {
                    typeText = "订单支付";
                } else if (itemInfo.channel.equalsIgnoreCase("RETURN_ADDITION")) {
                    typeText = "被接力奖励";
                } else if (itemInfo.channel.equalsIgnoreCase("RELAY_ADDITION")) {
                    typeText = "接力用车奖励";
                } else {
                    typeText = "订单支付";
                }
                aq.find(R.id.remark).text(typeText);
				aq.find(R.id.billNo).text(itemInfo.tubiRecordNo);
            }
        });
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down always restarts at offset 0, which makes the callback replace the
                // rows instead of appending.
                requestPage(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While the adapter does not report its end, the next request starts at the number
                // of rows already shown. Otherwise the spinner is stopped through post, so
                // onRefreshComplete runs after this callback returns, and a last-page toast is
                // shown.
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

    private void loadData() {
        requestPage(0);
    }

    private void requestPage(final int offset) {
        // convert the item offset into a page index of 10 items per page
        int page = (offset + 10 - 1) / 10;
        // Example: offset 0 gives page 0, offset 10 gives (10 + 9) / 10 = 1, and offset 15 gives
        // 24 / 10 = 2, so an offset that is not a multiple of 10 rounds up.
        MobileApiProtocol.tubiRecordRequest(page, 10).setCallback(new ApiCallback<TubiRecordLstResponse>() {
            @Override
            public void onResult(String url, TubiRecordLstResponse object, ResponseStatus status) {
                // Both indicators are cleared before the result is checked, so a failed request
                // does not leave them running.
                listView.onRefreshComplete();
                loadingDialog.hideLoading();
                // Both checks must pass; on an error response or a non-200 status nothing is shown
                // and the rows stay as they were.
                if (!MainActivity.isResponseError(object) && status.getStatusCode() == 200) {
                    if (object.body != null && object.body.tubiRecoreds != null) {
                        // haveNext 0 limits the list to pull-down, so the pull-up gesture for more
                        // pages is removed; any other value restores it.
                        if (object.body.haveNext == 0) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        if (offset == 0) {
                            // An empty first page still goes through setItems so earlier rows are
                            // cleared while the empty view shows.
                            if (object.body.tubiRecoreds.size() == 0) {
                                query.find(R.id.emptyView).show();
                                adapter.setItems(object.body.tubiRecoreds);
                            } else {
                                query.find(R.id.emptyView).hide();
								query.find(R.id.list_content).show();
                                adapter.setItems(object.body.tubiRecoreds);
                            }
                        } else {
                            // Later pages are appended to the existing rows, and the adapter is
                            // told explicitly to redraw.
                            adapter.addItems(object.body.tubiRecoreds);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Reached when the body or its record list is missing even though the
                        // response counted as successful.
                        ToastUtil.show(0, "服务器数据错误，稍后重试！");
                    }
                }
            }
        }).execute(this.query);
    }

}
