/*
 * Lists the wallet's fund records in a pull-to-refresh list, ten per page. loadData requests the
 * first page on create. Pulling down reloads from offset 0, and pulling up loads from the
 * adapter's current count while adapter.hasMore() is true. loadRecords turns an offset into a page
 * number. Its callback ends the refresh, hides the loading view, picks the pull mode from
 * haveNext, and either replaces the items (offset 0) or appends them. bindView derives each row's
 * sign and label from fundType, channel and typeStr.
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
import com.lormemex.apps.bean.FundRecord;
import com.lormemex.apps.bean.resp.FundRecordLstResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.ListItemBinder;
import unnamed.MobileApiProtocol;
import unnamed.MoneyFormatter;
import unnamed.ItemListAdapter;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 我的钱包-充值记录
 */
public class MyWalletRechargeRecordActivity extends Activity {

    private static final String TAG = MyWalletRechargeRecordActivity.class.getSimpleName();
    private ViewHelper viewHelper;
    private LoadingDialog loadingDialog;
    private PullToRefreshListView listView;
    private ItemListAdapter<FundRecord> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_recharge_record);
        viewHelper = new ViewHelper(this);
        initViews();
        loadData();
    }

    private void initViews() {
        new ClickBinder(viewHelper, "账单明细").setLeftButton(R.drawable.btn_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The loading view is shown once here and hidden in the loadRecords callback on every
        // result, errors included.
        loadingDialog = (LoadingDialog) viewHelper.find(R.id.loading_dialog).getView();
        loadingDialog.showLoading();

        listView = (PullToRefreshListView) viewHelper.find(R.id.account_list).getView();
        // Both pull directions start enabled; the callback later narrows this to pull-down only
        // when there is no next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ItemListAdapter<FundRecord>(this, listView.getRefreshableView(),
                R.layout.view_my_wallet_recharge_record_item, new ListItemBinder<FundRecord>() {

            @Override
            public String getKey(FundRecord itemInfo) {
                return null;
            }

            @Override
            public void bindView(ViewHelper aq, FundRecord itemInfo, int position, View convertView, ViewGroup parent) {
                aq.find(R.id.recharge_record_item_time).setText(itemInfo.createTime);
                // fundType "IN" in any case gives "+", any other value "-", then the formatted
                // amount and "元" follow.
                aq.find(R.id.recharge_record_item_money).setText((itemInfo.fundType.equalsIgnoreCase("IN") ? "+" : "-") + MoneyFormatter.format(itemInfo.amount) + "元");
               
                String typeStr;
                // A RETURN_ADDITION channel wins over fundType. Incoming records otherwise use the
                // server's typeStr or build "充值" with a suffix: ALI_PAY gives "-支付宝", WECHAT_PAY
                // "-微信", other channels none. Outgoing records use typeStr or fall back to
                // "消费-共享车".
                if(itemInfo.channel.equalsIgnoreCase("RETURN_ADDITION")){
                	typeStr = "退款-还车附加费";
                }else if(itemInfo.fundType.equalsIgnoreCase("IN")){
                	if(!TextUtils.isEmpty(itemInfo.typeStr)){
                		typeStr = itemInfo.typeStr;
                	}else{
                		typeStr = "充值";
                        if (itemInfo.channel.equalsIgnoreCase("ALI_PAY")) {
                            typeStr += "-支付宝";
                        } else if (itemInfo.channel.equalsIgnoreCase("WECHAT_PAY")) {
                            typeStr += "-微信";
                        }
                	}
                }else{
                	if(!TextUtils.isEmpty(itemInfo.typeStr)){
                		typeStr = itemInfo.typeStr;
                	}else{
                		typeStr = "消费-共享车";
                	}
                }
                aq.find(R.id.recharge_record_item_type).setText(typeStr);
                aq.find(R.id.recharge_record_item_order).setText(itemInfo.fundRecordNo);
            }
        });
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            	loadRecords(0);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            	// When hasMore is false no request is sent, so the pull indicator must be ended
            	// here and a last-page toast is shown instead.
            	if(adapter.hasMore()){
            		loadRecords(adapter.getCount());
            	}else{
            		// View.post runs onRefreshComplete on a later pass of the UI thread, after
            		// this listener has returned.
            		listView.post(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();// 刷新完成
						}
					});
            		ToastUtil.show(0, "已到达最后一页!");
            	}
            }
        });
    }

    private void loadData() {
    	loadRecords(0);
    }

    private void loadRecords(final int start) {
        // 每页10条，按起始位置计算页码
        final int page = (start + 10 - 1) / 10;
        MobileApiProtocol.fundRecordRequest(page, 10).setCallback(new ApiCallback<FundRecordLstResponse>() {
            @Override
            public void onResult(String url, FundRecordLstResponse object, ResponseStatus status) {
            	// The refresh indicator and loading view are cleared before the error check, so
            	// neither stays up after a failed request.
            	listView.onRefreshComplete();// 刷新完成
                loadingDialog.hideLoading();
                if (MainActivity.isResponseError(object)) {
                    return;
                }

                // Only status 200 goes on; any other status leaves the list unchanged and shows no
                // message.
                if (status.getStatusCode() == 200) {
                    if (object.body != null && object.body.fundRecoreds != null) {
                        // haveNext 0 turns off pull-up so no further page is requested; any other
                        // value keeps both directions.
                        if(object.body.haveNext == 0){
                        	listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                        	listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        if(start == 0){
	                        // An empty first page only shows the empty-state view; setItems is not
	                        // called, so earlier items stay in the adapter.
	                        if (object.body.fundRecoreds.size() == 0) {
	                            viewHelper.find(R.id.recharge_record_none).show();
	                        } else {
	                            viewHelper.find(R.id.recharge_record_none).hide();
	                            viewHelper.find(R.id.account_list).show();
	                            adapter.setItems(object.body.fundRecoreds);
	                        }
                        }else{
                        	// Appended pages notify the adapter explicitly; the setItems path
                        	// above makes no such call here.
                        	adapter.addItems(object.body.fundRecoreds);
                        	adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.show(0, "服务器数据错误，稍后重试！");
                    }
                }
            }
        }).execute(viewHelper);
    }
}
