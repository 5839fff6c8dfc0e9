/*
 * Shows a static splash layout, runs the startup requests and routes to the next screen after a
 * minimum of 3 seconds. Server config, then init, then any pending order or payment fetch run as
 * one chain, while the profile request runs beside it. Each callback and the timeout set a flag
 * and call tryStartNextActivity. The launch happens only once timedOut, initDone and userInfoDone
 * are all true and no upgrade dialog is showing. An UpgradeCancelEvent from EventBus either exits
 * the app or reopens that check.
 */
package com.lormemex.apps.view.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.ConfirmPayInfo;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.bean.UpdateInfo;
import com.lormemex.apps.bean.UserInfo;
import com.lormemex.apps.bean.resp.ConfirmPayResponse;
import com.lormemex.apps.bean.resp.InitResponse;
import com.lormemex.apps.bean.resp.OrderResponse;
import com.lormemex.apps.bean.resp.ServerConfigResponse;
import com.lormemex.apps.bean.resp.UserInfoResponse;
import com.lormemex.apps.event.UpgradeCancelEvent;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.accout.LoginActivity;
import com.lormemex.apps.view.car.PayConfirmActivity;

import java.io.File;

import unnamed.AppConfig2;
import unnamed.BackoffTimer;
import unnamed.ConfigApi;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.PrefsStore;
import unnamed.StartupChecker;
import unnamed.UiHandler;
import unnamed.UpdateManager;
import unnamed.ViewHelper;
import unnamed.ApiCallback;
import unnamed.ResponseStatus;
import de.greenrobot.event.EventBus;

public class SplashActivity extends Activity {
	private static final String logTag = LogUtil.tagFor(SplashActivity.class);
	private ViewHelper viewHelper;
	/**
	 * Gate flags: timedOut comes from the 3000 ms task, initDone from the init or order chain, and
	 * userInfoDone from the profile fetch, or is set at once without a token.
	 */
	private boolean timedOut = false;
    private boolean initDone = false;
    private boolean hasUserInfo = false;
    private boolean userInfoDone = false;
    private boolean upgradeAvailable = false;
    private boolean forceUpgrade = false;
    /**
     * Set by init when an orderId is present; the fetched orderInfo or payInfo is then passed on
     * in the launch intent.
     */
    private boolean hasOrder = false;
    private OrderInfo orderInfo = null;
    private ConfirmPayInfo payInfo = null;
    /**
     * Replaced before each order or payment chain so retries count from the start.
     */
    BackoffTimer retryPolicy;
    //欢迎超时与重试的延时任务，销毁时移除
    private Runnable timeoutTask;
    private Runnable retryTask;

    //是否已完成初始化
    public static boolean sessionReady = false;
    
    //上次退出时间
	private long lastBackPressTime =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A rejected StartupChecker leaves a blank activity with no requests, timers or EventBus
		// registration.
		if (new StartupChecker().isValid()) {
			setContentView(R.layout.activity_splash);
			viewHelper = new ViewHelper(this);
			EventBus.getDefault().register(this);
			// The cached profile is read synchronously before any request starts, so hasUserInfo
			// is known before the first callback.
			startLoadUserInfoFlow();
			startInitFlow();
			
			//欢迎超时
			UiHandler.postDelayed(timeoutTask = new Runnable() {
				@Override
				public void run() {
			        timedOut = true;
			        tryStartNextActivity();
				}
			}, 3000);
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Drops the pending timeout and retry tasks so they cannot fire after destruction.
		UiHandler.removeCallbacks(timeoutTask);
		UiHandler.removeCallbacks(retryTask);
		super.onDestroy();
	}
	
    /**
     * 启动用户信息载入流程。
     */
	private void startLoadUserInfoFlow() {
		loadUserInfo();
	}
    
	/**
	 * 是否已有用户信息。
	 */
	private void loadUserInfo() {
		String userinfo = PrefsStore.getString("common", "userinfo", "");
		if (!TextUtils.isEmpty(userinfo)) {
			UserInfo userInfo = new Gson().fromJson(userinfo, UserInfo.class);
			if (userInfo != null && !TextUtils.isEmpty(userInfo.nikeName) && !TextUtils.isEmpty(userInfo.email)) {
				hasUserInfo = true;
			}
		}
	}
	
	/**
	 * 初始化流程全部完成后，启动后续activity。
	 */
    private void tryStartNextActivity() {
    	Log.i(logTag, "tryStartActivity bTimeout=" + timedOut + " bInitOk=" + initDone
    			+ " bUserOk=" + userInfoDone + " hasOrder=" + hasOrder + " upgrade=" + upgradeAvailable + " " + UpdateManager.showing);
		// Example: with a token, a known profile and an init order with orderStatus 1, the launch
		// waits until fetchConfirmPay succeeds or runs out of retries, then goes to
		// PayConfirmActivity only on success.
		if (!isFinishing() && timedOut && initDone && userInfoDone && (!upgradeAvailable || !UpdateManager.showing)) {
			Intent intent = null;
			// Priority: a stored CoverUrl plus an existing cover file wins; then the first-entry
			// guide (true when unset); then login without a token or profile; then the main
			// screen.
			String url = PrefsStore.getString("CoverUrl", "CoverUrl", null);
			File file = new File(SplashActivity.getCoverPath());
			if (!TextUtils.isEmpty(url) && file != null && file.exists()) {
				intent = new Intent(this, AdsActivity.class);
			} else {
				if (PrefsStore.getBoolean("isFristEnter", "isFristEnter",  true)) {
					intent = new Intent(this, GuideActivityNew.class);
				} else if (TextUtils.isEmpty(AppConfig2.token) || !hasUserInfo){
					//未认证
					sessionReady = false;
					intent = new Intent(this, LoginActivity.class);
				}
				else {
					intent = new Intent(this, MainActivity.class);
					// sessionReady is true only after the order chain succeeded; payInfo wins over
					// orderInfo.
					if (hasOrder && sessionReady) {
						if (payInfo != null) {
							intent = new Intent(this, PayConfirmActivity.class);
						    intent.putExtra("FeeInfo", payInfo);
						} else if (orderInfo != null) {
							intent.putExtra("OrderInfo", orderInfo);
						}
					}
				}
			}
			if (intent != null) {
				startActivity(intent);
				// The slide transition is applied only for the ad screen, right after
				// startActivity.
				if (AdsActivity.class.getName().equals(intent.getComponent().getClassName())) {
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
		    	this.finish();
			}
		}
    }

    /**
     * 获取服务器配置，进行初始化请求。
     */
	private void startInitFlow() {
    	retryPolicy = new BackoffTimer();
    	fetchServerConfig();
    	// No token means no profile request, so the user gate opens immediately.
    	if (TextUtils.isEmpty(AppConfig2.token)) {
    		//未认证
    		userInfoDone = true;
		} else {
	    	fetchUserInfo();
		}
    }
    
	//获取服务器配置
    private void fetchServerConfig() {
    	ApiCallback<ServerConfigResponse> callback = new ApiCallback<ServerConfigResponse>() {
			@Override
			public void onResult(String url,
					ServerConfigResponse object, ResponseStatus rs) {
				if (object != null && object.retCode.equals("0000")
						&& object.body != null) {
					if (!TextUtils.isEmpty(object.body.mobileServerURL)) {
						AppConfig2.serverUrl = object.body.mobileServerURL;
					}
					if (!TextUtils.isEmpty(object.body.paymentServerURL)) {
						AppConfig2.payServer = object.body.paymentServerURL;
					}
					if (!TextUtils.isEmpty(object.body.imageServerURL)) {
						AppConfig2.imageServerUrl = object.body.imageServerURL;
					}
				}
				// Called whatever the config result, so init always follows config and the chain
				// can still finish.
				fetchInit();
			}
    	};
    	
    	ConfigApi.getServerConfig().setCallback(callback).execute(viewHelper);
    }
    
    //发送初始化请求
    private void fetchInit() {
    	ApiCallback<InitResponse> callback = new ApiCallback<InitResponse>() {
			@Override
			public void onResult(String url, InitResponse object, ResponseStatus rs) {
				if (object != null && object.retCode.equals("0000")
						&& object.body != null) {
					AppConfig2.setCustomTel(object.body.customTel);
					// A pending order defers initDone to the order or payment callback;
					// orderStatus 1 picks the payment fetch.
					if (!TextUtils.isEmpty(object.body.orderId)) {
						hasOrder = true;
						retryPolicy = new BackoffTimer();
						if (object.body.orderStatus == 1) { //付款订单
							fetchConfirmPay(object.body.orderId);
						} else {
							fetchOrder(object.body.orderId);
						}
					}
					if (object.body.upgrade) {
						upgradeAvailable = true;
						UpdateInfo info = new UpdateInfo();
						if (object.body.forceUpgrade) {
							info.display = 3;
							forceUpgrade = true;
						} else {
							info.display = 1;
							forceUpgrade = false;
						}
						info.version = AppConfig2.versionName;
						if (object.body.futures != null) {
							StringBuilder sb = new StringBuilder();
							// Builds a numbered feature list: two entries give 1. first, newline,
							// 2. second, newline.
							for (int i = 0; i < object.body.futures.length; i++) {
								sb.append(i+1);
								sb.append(". ");
								sb.append(object.body.futures[i]);
								sb.append("\n");
							}
							info.message = sb.toString();
						}
						info.url_remote = object.body.url;
						UpdateManager.showUpdate(SplashActivity.this, info);
					}
					// Without an order the gate opens here; with one, it opens in the order
					// callbacks.
					if (!hasOrder) {
						initDone = true;
						sessionReady = true;
						tryStartNextActivity();
					}
				} else {
					// A failed init still opens the gate, with hasOrder false, so nothing is
					// attached.
					initDone = true;
					tryStartNextActivity();
				}
			}
    	};
    	
    	MobileApiProtocol.initRequest().setCallback(callback).execute(viewHelper);
    }
    
    //初始化时存在正在申请的订单，获取订单信息
    private void fetchOrder(final String ordNo) {
    	ApiCallback<OrderResponse> callback = new ApiCallback<OrderResponse>() {
			@Override
			public void onResult(String url, OrderResponse object, ResponseStatus rs) {
				boolean dataOk = false;
				// An error response, a missing body or a vehicleId not above 0 each count as a
				// failure.
				if (MainActivity.isResponseError(object, false)) {
				} else if (object != null && object.body != null && object.body.vehicleId > 0) {
					dataOk = true;
					orderInfo = object.body;
				}
				
				if (!dataOk) {
					// Retries after nextDelay() while retryCount is under 3; beyond that, the gate
					// opens with sessionReady false.
					if (retryPolicy.retryCount < 3) {
						UiHandler.postDelayed(retryTask = new Runnable() {
							@Override
							public void run() {
								fetchOrder(ordNo);
							}
						}, retryPolicy.nextDelay());
					} else {
						initDone = true;
						sessionReady = false;
						tryStartNextActivity();
					}
				} else {
					initDone = true;
					sessionReady = true;
					tryStartNextActivity();
				}
			}
    	};
    	MobileApiProtocol.getOrderRequest(ordNo).setCallback(callback).execute(viewHelper);
    }
    
    //获取付款订单信息
    private void fetchConfirmPay(final String ordNo) {
    	ApiCallback<ConfirmPayResponse> callback = new ApiCallback<ConfirmPayResponse>() {
			@Override
			public void onResult(String url, ConfirmPayResponse object, ResponseStatus rs) {
				boolean dataOk = false;
				if (MainActivity.isResponseError(object, false)) {
				} else if (object != null && object.body != null && object.retCode.equals("0000")) {
					dataOk = true;
					payInfo = object.body;
				}
				if (!dataOk) {
					if (retryPolicy.retryCount < 3) {
						UiHandler.postDelayed(retryTask = new Runnable() {
							@Override
							public void run() {
								fetchConfirmPay(ordNo);
							}
						}, retryPolicy.nextDelay());
					} else {
						initDone = true;
						sessionReady = false;
						tryStartNextActivity();
					}
				} else {
					initDone = true;
					sessionReady = true;
					tryStartNextActivity();
				}
			}
    	};
    	MobileApiProtocol.rePaymentRequest(ordNo).setCallback(callback).execute(viewHelper);
    }
    
    //请求用户信息并存储，不影响实质性流程。
    private void fetchUserInfo() {
    	ApiCallback<UserInfoResponse> callback = new ApiCallback<UserInfoResponse>() {
			@Override
			public void onResult(String url, UserInfoResponse object, ResponseStatus rs) {
				if (object != null && object.retCode.equals("0000")
						&& object.body != null) {
					if (!TextUtils.isEmpty(object.body.nikeName) && !TextUtils.isEmpty(object.body.email)) {
						hasUserInfo = true;
						AppConfig2.setUserInfo(object.body);
					}
				}
			    // Set regardless of outcome so the profile request never blocks the launch; a
			    // failure keeps any cached hasUserInfo.
			    userInfoDone = true;
	            tryStartNextActivity();
			}
    	};
    	MobileApiProtocol.userInfoRequest().setCallback(callback).execute(viewHelper);
    }
	
    @Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit the app; otherwise the toast shows and the window
		// restarts.
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(this, "再次点击退出!",
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			InitActivity.exitApp(this);
		}
	}
    
    /**
     * 广告封面图片存储路径。
     */
	public static String getCoverPath() {
		return AppConfig2.downloadDirectory + "/cover.jpg";
	}
	
    /**
     * 取消升级引发退出。
     */
    public void onEventMainThread(UpgradeCancelEvent event) {
    	Log.i(logTag, "onEventMainThread UpgradeCancelEvent");
    	// Cancelling a forced upgrade exits the app; cancelling an optional one clears
    	// upgradeAvailable and rechecks the gate.
    	if (forceUpgrade) {
    		InitActivity.exitApp(this);
    	} else {
    		upgradeAvailable = false;
    		tryStartNextActivity();
    	}
    }
}
