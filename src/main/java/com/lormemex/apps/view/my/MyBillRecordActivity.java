/*
 * Paged list of past invoice applications. onCreate shows the full-page loading view and fetches
 * from position 0. Pull-down reloads from 0 and replaces the list; pull-up fetches the page after
 * the current item count and appends it. Every response ends the refresh animation and hides the
 * loading view, then sets the pull mode from haveNext, so pull-up is offered only while the server
 * reports more pages.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.InvoiceInfo;
import com.lormemex.apps.bean.resp.InvoiceResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import java.util.Arrays;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.DistanceFormatter;
import unnamed.ItemListAdapter;
import unnamed.ListItemBinder;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 开票记录
 */
public class MyBillRecordActivity extends Activity {
	private ViewHelper viewHelper;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView listView;
	private ItemListAdapter<InvoiceInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bill_record);
		viewHelper = new ViewHelper(this);
		initViews();
		loadRecords(0);
	}

	private void initViews() {
		new ClickBinder(viewHelper, "开票记录").setLeftButton(R.drawable.actionbar_btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shown before the first request and hidden by the first response of any kind.
		loadingDialog = (LoadingDialog) viewHelper.find(R.id.loading_dialog).getView();
		loadingDialog.showLoading();

		listView = (PullToRefreshListView) viewHelper.find(R.id.bill_record_list).getView();
		adapter = new ItemListAdapter<InvoiceInfo>(this, listView.getRefreshableView(),
				R.layout.item_my_bill_record, new ListItemBinder<InvoiceInfo>() {
			@Override
			public String getKey(InvoiceInfo itemInfo) {
				return null;
			}

			@Override
			public void bindView(ViewHelper aq, InvoiceInfo itemInfo, int position, View convertView, ViewGroup parent) {
				// Binds one InvoiceInfo; the last line joins recipient, phone and address with
				// single spaces.
				aq.find(R.id.bill_record_item_title).setText(itemInfo.title);
				aq.find(R.id.bill_record_item_amount).setText(DistanceFormatter.format(itemInfo.applyAmt, false));
				aq.find(R.id.bill_record_item_time).setText(itemInfo.applyTime);
				aq.find(R.id.bill_record_item_content).setText(itemInfo.content);
				aq.find(R.id.bill_record_item_address).setText(itemInfo.recipient + " " + itemInfo.mobileNo + " " + itemInfo.address);
			}
		});
		listView.setAdapter(adapter);
		// Both directions start enabled; the first successful response narrows this by haveNext.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRecords(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Current item count is the start offset, e.g. 20 loaded items request page 2.
				loadRecords(adapter.getCount());
			}
		});
	}

	private void loadRecords(final int start) {
		// 每页10条，按起始位置计算页码（从0开始）
		final int page = (start + 10 - 1) / 10;
		MobileApiProtocol.invoiceListRequest(page, 10).setCallback(new ApiCallback<InvoiceResponse>() {
			@Override
			public void onResult(String url, InvoiceResponse object, ResponseStatus status) {
				// Refresh animation and loader are reset before any check so they also end on an
				// error response.
				listView.onRefreshComplete();
				loadingDialog.hideLoading();
				if (MainActivity.isResponseError(object)) {
					return;
				}
				if (object.body != null && object.body.invoices != null) {
					// haveNext 0 leaves only pull-down; any other value re-enables pull-up.
					if (object.body.haveNext == 0) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// Offset 0 replaces the items and toggles the empty-state view by the page
					// length; later offsets append and notify the adapter.
					if (start == 0) {
						if (object.body.invoices.length == 0) {
							viewHelper.find(R.id.bill_record_none).show();
						} else {
							viewHelper.find(R.id.bill_record_none).hide();
						}
						adapter.setItems(Arrays.asList(object.body.invoices));
					} else {
						adapter.addItems(Arrays.asList(object.body.invoices));
						adapter.notifyDataSetChanged();
					}
				} else {
					// Reached when the call succeeds but the body or its invoices array is null.
					ToastUtil.show(0, "服务器数据错误，稍后重试！");
				}
			}
		}).execute(viewHelper);
	}
}
