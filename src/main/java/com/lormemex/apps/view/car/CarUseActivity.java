/*
 * Runs the screen for one car-rental order, from reaching the car over Bluetooth LE through
 * driving to returning it and opening payment confirmation. The integer mStatus is the central
 * state: lifecycle hooks, BleManager GATT callbacks, EventBus events, server callbacks and button
 * clicks all change it and then call refreshOverlay, which redraws the panels from mStatus,
 * mConnected and mScaning. One Runnable, runCountdown, is re-posted on UiHandler. While the car is
 * not yet opened it counts down the reservation limit. After a timeout it polls the order, and
 * during the trip it polls the fee. Ending a trip runs in this order: the parking lookup, the
 * parking list fragment, the confirmed lock command, the position upload and then the payment
 * screen.
 */
package com.lormemex.apps.view.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.Ad;
import com.lormemex.apps.bean.ConfirmPayInfo;
import com.lormemex.apps.bean.FeeInfo;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.bean.PoiInfo;
import com.lormemex.apps.bean.resp.AdResponse;
import com.lormemex.apps.bean.resp.ConfirmPayResponse;
import com.lormemex.apps.bean.resp.FeeResponse;
import com.lormemex.apps.bean.resp.OrderIdResponse;
import com.lormemex.apps.bean.resp.OrderResponse;
import com.lormemex.apps.bean.resp.ParkLstResponse;
import com.lormemex.apps.event.BlueToothMatch;
import com.lormemex.apps.event.LocationChangeEvent;
import com.lormemex.apps.event.NeedReauthEvent;
import com.lormemex.apps.view.AdActivity;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.SimpleAdActivity;
import com.lormemex.apps.view.accout.LoginActivity;
import com.lormemex.apps.widget.VGestureView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ViewHelper;
import unnamed.ApiCallback;
import unnamed.ResponseStatus;
import unnamed.ImageOptions;
import unnamed.UiHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.AppConfig2;
import unnamed.BleManager;
import unnamed.MobileApiProtocol;
import unnamed.MobileAccountProtocol;
import unnamed.ApiUrls;
import unnamed.ImageUrlBuilder;
import unnamed.DensityUtil;
import unnamed.ClickBinder;
import unnamed.ParkMapManager;
import unnamed.BackoffTimer;
import unnamed.StartupChecker;
import unnamed.StatsTracker;
import unnamed.PhoneMasker;
import unnamed.LogUtil;
import unnamed.DialogUtil;
import unnamed.CommonDialog;
import unnamed.ParkingDescFragment;
import unnamed.LoadingDialog2;
import unnamed.ImageLoader3;
import unnamed.ToastUtil;
import unnamed.PrefsStore;
import de.greenrobot.event.EventBus;

public class CarUseActivity extends FragmentActivity {

	private static final String TAG = LogUtil.tagFor(CarUseActivity.class);

	/**
	 * Static flag set once onCreate passes the startup check and cleared in onDestroy or on a
	 * reauth event, so other screens can tell whether this screen is alive.
	 */
	public static boolean isActive = false;
	
	/**
	 * Overload that passes created as false; an optional first request code makes the launch use
	 * startActivityForResult instead of startActivity.
	 */
	public static void start(Activity context, OrderInfo orderInfo, int... reqCode) {
		start(context, orderInfo, false, reqCode);
	}

	/**
	 * Only the first element of reqCode is used; an empty varargs array launches without a result.
	 * The created flag is not put into the Intent.
	 */
	public static void start(Activity context, OrderInfo orderInfo, boolean created, int... reqCode) {
		Intent intent = new Intent(context, CarUseActivity.class);
		intent.putExtra("OrderInfo", orderInfo);
		if(reqCode!=null&&reqCode.length>0)
			context.startActivityForResult(intent, reqCode[0]);
		else
			context.startActivity(intent);
	}

	private BleManager mBleManager;
	/**
	 * True when the device is older than API 18 or BleManager.init() fails; BLE lifecycle calls
	 * are then skipped and BlueToothMatch events are treated as simulated connections.
	 */
	private boolean mNoBluetooth40 = false;

	private MapView mMapView = null;
	private ParkMapManager mParkMapCtrl = null;

	// 0 未连接车辆, 1 已连接车辆, 2 用车中, 3 寻找还车点, 4 已提交还车, 5 超时确认中
	private int mStatus = 0;
	private boolean mClosed = false;
	/**
	 * Y position applied to the gesture content view on every global layout while mClosed is true.
	 */
	private float mScreenOffset = 0;
	
	private boolean mCountingDown = false;
	/**
	 * Remaining reservation time in seconds; startCountdown replaces this 1800 default with
	 * orderInfo.limitTime, and enterUsingState resets it to 0.
	 */
	private int mLimitTime = 30*60;
	
	private List<PoiInfo> mVehicleLst=null;
	/**
	 * Becomes true on the first LocationChangeEvent, which tells enterUsingState whether a
	 * position already exists for the nearby parking query.
	 */
	private boolean bLocationUpdated=false;
	/**
	 * Asks the next location event to fetch parking lots; set by enterUsingState and cleared as
	 * soon as refreshNearbyParking starts, so the list is fetched once per trip plus any failure
	 * retries.
	 */
	private boolean bGetParklstAfterLocation=false;
	
	private boolean mConnecting = false;
	/**
	 * Starts true so the Bluetooth icon blinks before any connection; onConnecting clears it and a
	 * parking-action reset sets it again.
	 */
	private boolean mScaning = true;
	private boolean mConnected = false;
	
	private long mLastAdTime = 0;
	
	/**
	 * Time of the GATT connection in milliseconds; 0 means no connection is waiting for service
	 * discovery, which runTimeup uses to stay silent.
	 */
	private long mConnectStart = 0;

	private ViewHelper viewHolder;
	private OrderInfo orderInfo;
	private ClickBinder titleBar;
	private List<PoiInfo> nearByPoiLst;
	private ParkingDescFragment fragment;
	private Toast toast;

	private CommonDialog cancelDialog;
	private CommonDialog confirmParkingDialog;
	private CommonDialog reconnectingDialog;
	private Ad ad;

	private ImageOptions defaultImgSmall;
	
	/**
	 * Supplies retry delays for queryOrder; it is recreated before each fresh status query so its
	 * delays start over.
	 */
	BackoffTimer orderRetry;
	private Runnable runCountdown;
	Runnable runRetry;
	private Runnable runAdRetry;
	private Runnable runParkingRetry;
	LoadingDialog2 loading;

	private Dialog mAlert;

	private BackoffTimer adRetry;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// When StartupChecker rejects the start, onCreate returns before any layout, registration
		// or field setup, so the lifecycle methods below then run with null fields.
		boolean startCamera = new StartupChecker().isValid();
		if (!startCamera) {
			return;
		}
		
		setContentView(R.layout.activity_tripinfo);
		isActive = true;

		viewHolder = new ViewHelper(this);

		// Registration enables the onEventMainThread handlers for location, reauth and Bluetooth
		// match events; onDestroy unregisters.
		EventBus.getDefault().register(this);

		setupComponents(savedInstanceState);
		
		initImageLoader();
		
		// Must run after setupComponents, because it reads orderInfo.limitTime, which is loaded
		// from the Intent there.
		startCountdown();
	}


	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		EventBus.getDefault().unregister(this);
		isActive = false;
		mCountingDown = false;
		mLimitTime = 0;
		// Removes the five stored runnables so no countdown tick, connect timeout or retry runs
		// against a destroyed activity.
		UiHandler.removeCallbacks(runCountdown);
		UiHandler.removeCallbacks(runTimeup);
		UiHandler.removeCallbacks(runRetry);
		UiHandler.removeCallbacks(runAdRetry);
		UiHandler.removeCallbacks(runParkingRetry);

		if (cancelDialog != null) {
			cancelDialog.dismiss();
			cancelDialog = null;
		}
		if (confirmParkingDialog != null) {
			confirmParkingDialog.dismiss();
			confirmParkingDialog = null;
		}
		if (reconnectingDialog != null) {
			reconnectingDialog.dismiss();
			reconnectingDialog = null;
		}
		if (mAlert != null) {
			mAlert.dismiss();
			mAlert = null;
		}
		if (mParkMapCtrl != null) {
			mParkMapCtrl.release();
			mParkMapCtrl = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		// BleManager is only torn down when BLE 4.0 was available, matching the guards in onResume
		// and onPause.
		if (!mNoBluetooth40 && mBleManager != null) {
			mBleManager.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		StatsTracker.onResume(this);
		// The map view and BleManager get resume and pause forwarded from the activity because
		// both hold resources tied to the screen's lifecycle.
		if (mMapView != null)
			mMapView.onResume();
		if (!mNoBluetooth40 && mBleManager != null) {
			mBleManager.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		StatsTracker.onPause(this);
		if (mMapView != null)
			mMapView.onPause();
		if (!mNoBluetooth40 && mBleManager != null) {
			mBleManager.onPause();
		}
		super.onPause();
	}


	/**
	 * Builds the shared tick Runnable, whose behaviour depends on mStatus. Below 2 it counts down
	 * once per second. At 5 it queries the order once. At 2 or 3 it fetches the fee every 30
	 * seconds. At 4 it does nothing. Example: limitTime 1800 shows 29:59 after the first tick and
	 * reaches the timeout branch about 1800 ticks later.
	 */
	private void startCountdown() {
		mCountingDown = true;
		mLimitTime = orderInfo.limitTime;
		runCountdown = new Runnable() {
			@Override
			public void run() {
				// When mCountingDown is false the tick neither decrements nor reschedules, so the
				// loop stops until scheduleTick is called again.
				if (mStatus < 2) {
					if(mLimitTime>0) {
						if(mCountingDown) {
							mLimitTime--;
							scheduleTick(1000);
							refreshCountdownViews();
						}
					} else {
						// Timeout branch, also reached at once when the order arrives with a limit
						// of 0 or less. It switches to state 5 and schedules one more tick in 5
						// seconds, which performs the status query.
						viewHolder.id(R.id.carTripInfo_txtHour).text("订单超时，系统确认中...");
						refreshOverlay();
						mCountingDown = false;
						mStatus = 5;
						mLastAdTime = System.currentTimeMillis();
						scheduleTick(5000);
					}
				} else if (mStatus != 2 && mStatus != 3) {
					if (mStatus == 5) {
						orderRetry = new BackoffTimer();
						queryOrder(orderInfo.orderId);
					}
				} else if(mCountingDown) {
					fetchFee();
					scheduleTick(30000);
				}
			}
		};
		scheduleTick(1000);
	}
	/**
	 * Background ad refresh: the ad is fetched and stored, and only the reopen button appears, not
	 * the full ad.
	 */
	private void reloadAd() {
		loadAd(false);
	}
	/**
	 * Fetches the order's advertisement. An error answer reschedules itself after a delay from
	 * adRetry, which is kept across attempts. A success with an ad either opens it, when
	 * showOnLoad is true, or just offers the reopen button.
	 */
	private void loadAd(final boolean showOnLoad) {
		final String orderId = orderInfo.orderId;
		MobileAccountProtocol.orderAdvertisementRequest(orderId).setCallback(
				new ApiCallback<AdResponse>() {
					@Override
					public void onResult(String url, AdResponse object,
							ResponseStatus status) {
						// The second argument false is passed through to
						// MainActivity.isResponseError; any reported error leads only to a delayed
						// retry, never to a message.
						if(MainActivity.isResponseError(object, false)) {
							if(adRetry==null) {
								adRetry = new BackoffTimer();
							}
							runAdRetry = new Runnable() {
								@Override
								public void run() {
									reloadAd();
								}
							};
							UiHandler.removeCallbacks(runAdRetry);
							UiHandler.postDelayed(runAdRetry, adRetry.nextDelay());
							return;
						}
						// A successful reply without an advertisement hides the ad controls; a
						// non-0000 code that isResponseError did not flag changes nothing.
						if(object!=null && object.retCode.equals("0000")&&object.body!=null) {
							if(object.body.advertisement!=null) {
								ad = object.body.advertisement;
								if(showOnLoad)
									showAdView();
								else
									hideAdView();
							} else {
								hideAdView();
							}
						}
					}
				}).execute(viewHolder);
	}
	/**
	 * Per-second countdown refresh; it also keeps the door controls hidden and the nearby-parking
	 * panel shown, as updateDoorButtons does for states below 2.
	 */
	private void refreshCountdownViews() {
		viewHolder.id(R.id.carTripInfo_layoutDoorSwitch).gone();
		viewHolder.id(R.id.carTripInfo_layoutNearbyParking).visible();
		viewHolder.id(R.id.carTripInfo_txtHour).text(formatCountdown());
	}

	/**
	 * Removing before posting keeps at most one pending tick, so calls from enterUsingState, the
	 * countdown and queryOrder never stack into parallel loops.
	 */
	private void scheduleTick(long delay) {
		UiHandler.removeCallbacks(runCountdown);
		UiHandler.postDelayed(runCountdown, delay);
	}

	/**
	 * Asks the server for the order while in timeout state 5, and orderInfo is replaced with the
	 * reply. Status 1 resumes polling every 5 seconds, status 2 enters the trip, and any other
	 * status shows the closed-order dialog. A failed or unreadable reply is retried with delays
	 * from orderRetry.
	 */
	private void queryOrder(final String orderId) {
		MobileApiProtocol.getOrderRequest(orderId).setCallback(
				new ApiCallback<OrderResponse>() {
					@Override
					public void onResult(String url, OrderResponse object,
							ResponseStatus status) {
						if (object != null && "0000".equals(object.retCode)&&object.body!=null) {
							orderInfo = object.body;
							if(orderInfo.status.equals("1")) {
								// Polling continues while the server is processing the timeout
								// (timeoutProcess 2) or while limitTime+6 is not negative.
								// Example: limitTime -6 gives 0, so it polls again, while -7 gives
								// -1 and polling stops.
								if(orderInfo.timeoutProcess==2||orderInfo.limitTime+5+1>=0) {
									scheduleTick(5000);
								}
							} else if(orderInfo.status.equals("2")) {
								enterUsingState();
								reloadAd();
							} else {
								// Any status other than 1 or 2 counts as closed; the dialog's
								// button returns to MainActivity if it is not alive and finishes
								// with RESULT_OK.
								viewHolder.id(R.id.carTripInfo_txtHour).text("订单已超时关闭");
								refreshOverlay();
								final CommonDialog dialog = new CommonDialog(CarUseActivity.this);
								dialog.show("订单已超时关闭", "请重新选择车辆", null, null, "好", new OnClickListener(){
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										if(!MainActivity.isActive) {
											startActivity(new Intent(CarUseActivity.this, MainActivity.class));
										}
										setResult(RESULT_OK);
										finish();
									}});
							}
						}
						else {
							// Error path for network failure, a non-0000 code or an empty body;
							// the retry Runnable captures the same orderId.
							if(orderRetry==null) {
								orderRetry = new BackoffTimer();
							}
							runRetry = new Runnable() {
								@Override
								public void run() {
									queryOrder(orderId);
								}};
							UiHandler.removeCallbacks(runRetry);
							UiHandler.postDelayed(runRetry, orderRetry.nextDelay());
						}
					}
				}).execute(viewHolder);
	}

	/**
	 * Splits the remaining seconds into minutes and seconds for the timer string; for example, 125
	 * gives 2 and 5.
	 */
	private String formatCountdown() {
		return getResources().getString(R.string.timer_text, mLimitTime/60, mLimitTime%60);
	}

	/**
	 * Order matters here. The title bar is needed before enterUsingState changes it, and orderInfo
	 * must be read before initViews binds and inspects it. initViews also runs before mParkMapCtrl
	 * and mBleManager exist, which is why later code null-checks both.
	 */
	private void setupComponents(Bundle savedInstanceState) {

		titleBar = new ClickBinder(viewHolder, R.string.title_trip_info)
				.setLeftButton(R.drawable.ic_group_back, new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}).setRightText("取消订单", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Daily cancel limit is read from preferences group common, key cancelMax,
						// defaulting to 2, and is only shown in the dialog text.
						int maxCount = PrefsStore.getInt("common", "cancelMax", 2);
						cancelDialog = new CommonDialog(CarUseActivity.this);
						cancelDialog.show("每天最多只能取消订单"+maxCount+"次" ,
								"取消订单", new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (cancelDialog != null) {
											cancelDialog.dismiss();
											cancelDialog = null;
										}
										cancelOrder();
									}
								}, "继续使用", new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (cancelDialog != null) {
											cancelDialog.dismiss();
											cancelDialog = null;
										}
									}
								});
					}
				});

		// Order data comes only from the Intent extra written by start, and later code
		// dereferences it without checking it.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");

		defaultImgSmall = ImageLoader3.buildOptions(R.drawable.bg_border_spl);
		mMapView = (MapView) viewHolder.id(R.id.carTripinfo_mapView).getView();
		mMapView.showZoomControls(false);// 隐藏地图放大缩小按钮
		initViews();

		// Location tracking starts here; its results arrive later as LocationChangeEvent and as
		// the position read by the parking and upload steps.
		mParkMapCtrl = new ParkMapManager(this, mMapView.getMap());
		mParkMapCtrl.initLocation();
		mParkMapCtrl.startLocation();
		viewHolder.id(R.id.carTripinfo_btnLocation).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mParkMapCtrl!=null)
					mParkMapCtrl.startLocation();
			}
		});

		// The BleManager is built from the order's door identifiers and MAC. Its callbacks drive
		// the connection UI in the order connecting, connected, services discovered or
		// disconnected.
		mBleManager = new BleManager(this, orderInfo.doorSSID, 
				orderInfo.oriDoorSSID, orderInfo.doorMac, new BleManager.GattListener() {

			@Override
			public void onConnecting() {
				// Leaving scan mode stops the blinking scan icon on the next overlay refresh; any
				// previous toast or loading dialog is replaced by a new connecting dialog.
				mConnecting = true;
				mScaning = false;
				
				if(toast!=null) {
					toast.cancel();toast=null;
				}
				if(loading!=null)
					loading.cancel();
				loading = LoadingDialog2.show(CarUseActivity.this, "正在连接车辆");
			}

			@Override
			public void onConnected() {
				// Starts a 6-second watchdog: if services are not discovered by then, runTimeup
				// offers a reconnect.
				mConnectStart = System.currentTimeMillis();
				UiHandler.removeCallbacks(runTimeup);
				UiHandler.postDelayed(runTimeup, 6000);
			}
			
			@Override
			public void onServicesDiscovered() {
				// Logs how long discovery took since onConnected; resetting mConnectStart to 0
				// afterwards disarms runTimeup.
				Log.i(TAG, "discovered period="+(System.currentTimeMillis()-mConnectStart));

				mConnected = true;
				mConnectStart = 0;
				if(mStatus<1)
					mStatus=1;
				
				stopBlinkAnimation();
				refreshState();
				
				// The success toast appears only when a connecting dialog was open, so a silent
				// reconnect does not show it.
				if(loading!=null) {
					loading.cancel();
					loading = null;
					if(toast!=null) {
						toast.cancel();toast=null;
					}
					toast = DialogUtil.showImageToast(CarUseActivity.this, R.drawable.icon_person_toast_complete, "车辆连接成功");
				}
			}

			@Override
			public void onDisconnected() {
				mConnected = false;
				mConnectStart = 0;

				refreshState();
			}
			
		});

		// BLE needs API 18 (JELLY_BEAN_MR2). On newer devices the result of init() decides, and on
		// failure the user can cancel the order or continue without Bluetooth.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mNoBluetooth40 = true;
		} else {
			mNoBluetooth40 = !mBleManager.init();
		}
		if (mNoBluetooth40) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("未找到蓝牙4.0")
					.setMessage("您的手机不支持蓝牙4.0，无法开启车门，是否取消订单？")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									cancelOrder();
								}
							})
					.setNegativeButton("看看后续流程",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Continuing without Bluetooth posts a BlueToothMatch event
									// after 5 seconds for an order with no status, status 1 or
									// status 2; onEventMainThread then treats it as a simulated
									// connection.
									if (orderInfo.status == null
											|| orderInfo.status.equals("2")||orderInfo.status.equals("1")) {
										UiHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												EventBus.getDefault().post(
														new BlueToothMatch(
																"emu_ble",
																"00:00:00:00:00:00"));
											}
										}, 5000);
									}
								}
							}).create();
			dialog.show();
		}

	}

	/**
	 * Without an order id there is nothing to cancel on the server, so the screen just closes with
	 * RESULT_OK. Otherwise a loading dialog covers the request, and on success the screen returns
	 * to MainActivity, launching it if it is not alive.
	 */
	private void cancelOrder() {
		if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId)) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		final LoadingDialog2 dialog = LoadingDialog2.show(this);
		String orderId = orderInfo.orderId;
		MobileApiProtocol.cancelOrderRequest(orderId).setCallback(
				new ApiCallback<OrderIdResponse>() {
					@Override
					public void onResult(String url, OrderIdResponse object,
							ResponseStatus status) {
						dialog.cancel();
						if (MainActivity.isResponseError(object))
							return;
						if (object != null && object.retCode.equals("0000")) {
							if(!MainActivity.isActive)
								startActivity(new Intent(CarUseActivity.this, MainActivity.class));
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.show(0, "服务器返回数据错误！");
						}
					}
				}).execute(viewHolder);
	}

	/**
	 * Fills the car card. The image goes through ImageUrlBuilder with arguments 10 and false, or
	 * falls back to the border drawable, and the restriction line is hidden when empty.
	 */
	private void bindOrder(OrderInfo orderInfo) {
		if (!TextUtils.isEmpty(orderInfo.vehicleImage)) {
			ImageLoader3.display(viewHolder.id(R.id.carTripInfo_imgCar), 
					ImageUrlBuilder.build(10, false,
					orderInfo.vehicleImage), defaultImgSmall);
		} else {
			viewHolder.id(R.id.carTripInfo_imgCar).image(R.drawable.bg_border_spl);
		}
		viewHolder.id(R.id.carTripInfo_txtCar).text(
				orderInfo.brandName + " " + orderInfo.seriesName);
		viewHolder.id(R.id.carTripInfo_txtCarNum).text(orderInfo.vehicleCode);
		viewHolder.id(R.id.carTripInfo_txtSeat).text(orderInfo.seats + "座");
		if (!TextUtils.isEmpty(orderInfo.limitLine))
			viewHolder.id(R.id.carTripInfo_txtLimited).visible().text(orderInfo.limitLine);
		else 
			viewHolder.id(R.id.carTripInfo_txtLimited).gone();
	}

	/**
	 * Wires the buttons and chooses the starting view. An order already in status 2 enters the
	 * trip directly, and any other order just draws the overlay for its pre-unlock state.
	 */
	private void initViews() {

		final VGestureView vGestureView = (VGestureView) viewHolder
				.id(R.id.carTripInfo_contentGesture).getView();
		vGestureView.setOnFlingCallback(new VGestureView.OnFlingCallback() {

			@Override
			public void onFlingUp() {
			}
			
			@Override
			public void onFlingDown() {
			}
		});

		if (orderInfo != null) {
			bindOrder(orderInfo);
		}

		// Door and trunk commands are refused with a toast before state 2, whereas closeDoor on
		// the next two buttons is allowed in any state.
		viewHolder.id(R.id.carTripInfo_btnOpenTrunk).clicked(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mStatus >= 2) {
					openTrunk();
				}
				else
					ToastUtil.show(0, "请先开门用车！");
			}
		});
		viewHolder.id(R.id.carTripInfo_btnOpenDoor).clicked(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mStatus >= 2) {
					openDoor();
				}
				else
					ToastUtil.show(0, "请先开门用车！");
			}
		});
		viewHolder.id(R.id.carTripInfo_btnCloseDoor).clicked(new OnClickListener() {

			@Override
			public void onClick(View view) {
				closeDoor();
			}
		});
		viewHolder.id(R.id.carTripInfo_btnQuickClose).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDoor();
			}
		});
		viewHolder.id(R.id.carTripInfo_btnParkingAction).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled for 3 seconds to drop repeated taps while a request or
				// BLE reset is in flight; the Runnable at the end enables it again.
				viewHolder.id(R.id.carTripInfo_btnParkingAction).enabled(false);

				//排队
				if(mStatus==5) {
					// In timeout state 5 the tap triggers an immediate status query with a fresh
					// backoff.
					orderRetry = new BackoffTimer();
					queryOrder(orderInfo.orderId);
				} else if (mStatus < 1) {
					// Before a connection exists (state 0) the tap restarts BLE scanning; state 1
					// goes on to unlockVehicle.
					if (mBleManager != null) {
						mBleManager.resetBle();
						refreshOverlay();
					}
				} else if (mStatus < 2) {
					unlockVehicle();
				} else {

					// During the trip, a connected tap starts the return by searching nearby
					// parking, and a disconnected tap rescans and restores the blinking scan icon.
					if (mConnected) {
						searchParkingAtLocation();
					} else {
						if (mBleManager != null) {
							mBleManager.resetBle();
							mScaning = true;
							refreshOverlay();
						}
					}

				}
				
				UiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						viewHolder.id(R.id.carTripInfo_btnParkingAction).enabled(true);
					}}, 3000);
				
			}
		});

		if (orderInfo.status!=null&&orderInfo.status.equals("2")) {
			enterUsingState();
			reloadAd();
		} else {
			refreshOverlay();
		}
	}

	/**
	 * Picks the position for the return search. A missing position or one at exactly 0,0 shows a
	 * wait message. A fix older than 12 seconds waits for the next location callback. Example: a
	 * fix taken 20000 ms ago waits, and one taken 5000 ms ago is used at once.
	 */
	private void searchParkingAtLocation() {
		final LoadingDialog2 dialog = LoadingDialog2.show(this);
		LatLng mPos = mParkMapCtrl.getMyLatLng();
		long locationTime = mParkMapCtrl.getLastLocTime();
		long now = System.currentTimeMillis();

		if (mPos != null && (mPos.latitude != 0 || mPos.longitude != 0)) {
			// 判断定位时间
			if (now - locationTime > 12*1000) {
				mParkMapCtrl.addLocCallback(new ParkMapManager.LocationCallback() {
					@Override
					public void onLocation(LatLng location) {
						queryParkingNearby(dialog, location);
					}
				});
			} else {
				queryParkingNearby(dialog, mPos);
			}
		} else {
			ToastUtil.show("正在定位，请稍候！");
			dialog.cancel();
		}
	}

	/**
	 * Queries return-allowed parking around the position and closes the loading dialog first in
	 * every reply path. An empty list shows the too-far dialog, and a non-empty one opens the
	 * parking list fragment.
	 */
	private void queryParkingNearby(final LoadingDialog2 dialog, LatLng mPos) {
		MobileApiProtocol.nearFreeParkingRequest(mPos.latitude, mPos.longitude)
				.setCallback(new ApiCallback<ParkLstResponse>() {
					@Override
					public void onResult(String url, ParkLstResponse object,
							ResponseStatus status) {
						dialog.cancel();
						if (MainActivity.isResponseError(object))
							return;
						if (object != null && object.retCode.equals("0000")) {
							if(object.body==null) {
								ToastUtil.show(0, "服务器返回数据错误！");
								return;
							}
							// The too-far dialog is rebuilt each time after dismissing any
							// previous one; only the cancel-side listener dismisses it.
							if(object.body.pois==null||object.body.pois.size()==0) {

								if(confirmParkingDialog!=null) {
									confirmParkingDialog.dismiss();
								}
								confirmParkingDialog = new CommonDialog(CarUseActivity.this);
								confirmParkingDialog.show("您距离网点太远", "请行驶至允许的还车区域",
									null, null, 
									"取消", "去最近还车区域", null, null,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											confirmParkingDialog.dismiss();
											confirmParkingDialog = null;
										}
									});
							}
							else {
								// The first lot's additional field becomes the fragment's
								// containSpaceId, and the whole list is kept in nearByPoiLst for
								// the map if the user declines.
								PoiInfo first = object.body.pois.get(0);
								showParkingList(first.additional, object.body.pois, object.body.parkingDesc!=null?object.body.parkingDesc:"");
							}
						} else {
							ToastUtil.show(0, "服务器返回数据错误！");
						}
					}
				}).execute(viewHolder);
	}

	/**
	 * Reuses the one ParkingDescFragment with new arguments when it exists, replaces the
	 * container's content with it, then makes the container visible; onBackPressed uses that
	 * visibility to tell that the list is open.
	 */
	private void showParkingList(String containSpaceId, List<PoiInfo> nearByList, String desc) {
		nearByPoiLst = nearByList;
		
		FragmentManager fm = getSupportFragmentManager();
		if (fragment == null) {
			fragment = ParkingDescFragment.newInstance(containSpaceId, desc);
		} else {
			fragment.updateArguments(containSpaceId, desc);
		}
		
        FragmentTransaction ft = fm.beginTransaction(); 
        ft.replace(
        		R.id.carTripInfo_layoutParklist,
                fragment
                ); 
        ft.commit(); 
        
        viewHolder.id(R.id.carTripInfo_layoutParklist).visible();
	}

	/**
	 * Confirming sends the lock command with a callback and uploads the position only when the car
	 * reports success. Declining enters state 3, draws the candidate lots on the map, detaches and
	 * drops the fragment, and hides the list.
	 */
	public void onConfirmParking(boolean confirm, final String desc) {
		if (confirm) {					
			if (orderInfo != null && orderInfo.ctlCommand != null&&orderInfo.ctlCommand.lockDoor!=null) {
				final byte[] arr = PhoneMasker.toBytes(orderInfo.ctlCommand.lockDoor);
				closeDoorConfirmed(new BleManager.ValueCallback() {

					@Override
					public void onData(byte[] data) {
						// Success means the reply holds one more byte than the written command and
						// that byte is 0. Example: with a 4-byte command, a reply must have at
						// least 5 bytes and data[4] equal to 0.
						if (data.length > arr.length) {
							if (data[arr.length] == 0) {// 成功
								Log.i(TAG, "write success");
								uploadPosition(desc);
							}
						}
					}
				});
			}
		} else {
			mStatus = 3;
			refreshOverlay();
			if(nearByPoiLst!=null)
				mParkMapCtrl.markParksDrive(nearByPoiLst);
			
			if(fragment!=null) {
		        FragmentManager fm = getSupportFragmentManager();
		        FragmentTransaction ft = fm.beginTransaction();      
		        ft.detach(fragment);
		        ft.commit();
		        fragment=null;
			}
					
			viewHolder.id(R.id.carTripInfo_layoutParklist).gone();
		}
	}

	/**
	 * Sends the current map position with the time of that fix, formatted in the device's default
	 * time zone.
	 */
	private void uploadPosition(String desc) {
		LatLng curLatLng = mParkMapCtrl.getMyLatLng();
		Long locationTime = mParkMapCtrl.getLastLocTime();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sLocationTime = formatter.format(new Date(locationTime));

		submitPosition(curLatLng.longitude, curLatLng.latitude, desc,
				sLocationTime);
	}

	/**
	 * Finishes the order on the server; a valid reply carries the payment data that openPayConfirm
	 * hands to PayConfirmActivity.
	 */
	private void submitPosition(double longitude, double latitude,
			String desc, String sLocationTime) {
		if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId))
			return;
		final LoadingDialog2 dialog = LoadingDialog2.show(this);
		long vehicleId = orderInfo.vehicleId;
		String orderId = orderInfo.orderId;
		MobileApiProtocol.finishOrderRequest(vehicleId, orderId, longitude,
				latitude, desc, sLocationTime).setCallback(
				new ApiCallback<ConfirmPayResponse>() {
					@Override
					public void onResult(String url, ConfirmPayResponse object,
							ResponseStatus status) {
						dialog.cancel();
						if (MainActivity.isResponseError(object))
							return;
						if (object != null && object.retCode.equals("0000")&&object.body!=null) {
							openPayConfirm(object.body);
						} else {
							ToastUtil.show(0, "服务器返回数据错误！");
						}
					}
				}).execute(viewHolder);
	}

	/**
	 * Passes the fee data and current coordinates to the payment screen, then sets state 4 and
	 * stops the tick loop's fee polling before finishing with RESULT_OK.
	 */
	private void openPayConfirm(ConfirmPayInfo body) {
		LatLng curLatLng = mParkMapCtrl.getMyLatLng();

		Intent intent = new Intent(CarUseActivity.this,
				PayConfirmActivity.class);
		intent.putExtra("FeeInfo", body);
		intent.putExtra("longitude", curLatLng.longitude);
		intent.putExtra("latitude", curLatLng.latitude);
		startActivity(intent);

		mStatus = 4;
		mCountingDown = false;
		setResult(RESULT_OK);
		finish();
	}

	private void refreshNearbyParking() {
		// Clearing the flag first means later location events do not refetch; on failure the
		// method retries itself every 10 seconds with no limit while the activity lives.
		bGetParklstAfterLocation=false;
		LatLng location = mParkMapCtrl.getMyLatLng();
		MobileApiProtocol.allFreeParkingRequest(location.latitude, location.longitude)
				.setCallback(new ApiCallback<ParkLstResponse>() {
					@Override
					public void onResult(String url, ParkLstResponse object,
							ResponseStatus status) {
						if (object != null && "0000".equals(object.retCode)&&object.body!=null) {
							mVehicleLst = object.body.pois;

							if (mVehicleLst != null && mVehicleLst.size() > 0) {
								mParkMapCtrl.markParkList(mVehicleLst, false, true, false);

							}

						}
						else {
							runParkingRetry = new Runnable() {
								@Override
								public void run() {
									refreshNearbyParking();
								}};
							UiHandler.removeCallbacks(runParkingRetry);
							UiHandler.postDelayed(runParkingRetry, 10000);
						}
					}
				}).execute(viewHolder);
	}
	
	/**
	 * Unlock needs both the GATT callback state and BleManager's own isConnected; otherwise it
	 * restarts BLE and does nothing else. The server opens the order first, then the app switches
	 * to the trip, shows the ad and sends the open-door command.
	 */
	private void unlockVehicle() {
		if(!mConnected||(mBleManager!=null&&!mBleManager.isConnected())) {
			if(mBleManager!=null)
				mBleManager.resetBle();
			return;
		}

		if (orderInfo == null||TextUtils.isEmpty(orderInfo.orderId)) 
			return;
		
		long vehicleId = orderInfo.vehicleId;
		String orderId = orderInfo.orderId;
		MobileApiProtocol.openDoorRequest(vehicleId, orderId).setCallback(
				new ApiCallback<OrderIdResponse>() {
					@Override
					public void onResult(String url, OrderIdResponse object,
							ResponseStatus status) {
						if (MainActivity.isResponseError(object))
							return;
						if (object != null && object.retCode.equals("0000")) {
							
							// Runs before the BLE write, so the trip state and the ad appear even
							// if the write later fails.
							loadAd(true);//自动展示广告
							enterUsingState();
							
							// Any reply to the open-door write triggers a battery reading,
							// whatever its success byte.
							openDoorConfirmed(new BleManager.ValueCallback() {
								
								@Override
								public void onData(byte[] data) {
									readBatteryLevel();
								}
							});
						} else {
							ToastUtil.show(0, "服务器返回数据错误");
						}
					}
				}).execute(viewHolder);
	}
	
	/**
	 * Fee data only updates the panel on a 0000 reply with a body; failures are ignored because
	 * the tick asks again in 30 seconds.
	 */
	private void fetchFee() {
		if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId)) 
			return;
		
		long vehicleId = orderInfo.vehicleId;
		String orderId = orderInfo.orderId;
		MobileApiProtocol.getRunInfoRequest(vehicleId, orderId).setCallback(
				new ApiCallback<FeeResponse>() {
					@Override
					public void onResult(String url, FeeResponse object,
							ResponseStatus status) {
						if (object != null && "0000".equals(object.retCode)&&object.body!=null) {
							showFeeInfo(object.body);
						}
					}
				}).execute(viewHolder);
	}
	
	/**
	 * Switches the screen to trip state 2. The back button now returns the order, the right button
	 * opens the city's guide page, and the parking lots load once a position exists. The tick is
	 * restarted in 1 second with mLimitTime 0, so it polls the fee.
	 */
	private void enterUsingState() {
		titleBar.setLeftButton(R.drawable.ic_group_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("OrderInfo", orderInfo));
				finish();
			}
		}).setRightText("使用指南", new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdActivity.start(CarUseActivity.this, 
						ApiUrls.guideUrl()+"?city="+AppConfig2.cityName, "使用指南");
			}
		});

		bGetParklstAfterLocation = true;
		if(bLocationUpdated) {
			refreshNearbyParking();
		}

		mCountingDown = true;
		mLimitTime = 0;
		mStatus = 2;
		if(mParkMapCtrl!=null) 
			mParkMapCtrl.setShowCircle(false);
		viewHolder.id(R.id.carTripInfo_txtPrice).text("");
		refreshOverlay();
		scheduleTick(1000);
	}

	/**
	 * Connect watchdog posted by onConnected. It does nothing if services were found or the link
	 * dropped, which both set mConnectStart to 0. Otherwise it closes the loading dialog and
	 * offers a reconnect that resets BLE.
	 */
	private Runnable runTimeup = new Runnable() {
		@Override
		public void run() {
			if (mConnectStart==0||mConnected) return;
			
			if(loading!=null) {
				loading.cancel();
				loading = null;
			}
			reconnectingDialog = new CommonDialog(CarUseActivity.this);
			reconnectingDialog.show("车辆连接失败", null, 
					null, "重新连接", 
					new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(reconnectingDialog!=null) {
						reconnectingDialog.dismiss();
						reconnectingDialog = null;
					}
					if(mBleManager!=null) {
						mBleManager.resetBle();
					}
				}});
		}
	};
	private boolean bShowingAd = false;

	/**
	 * Fills the trip panel with distance, duration and the formatted price; a seat count of 0 is
	 * shown as 2.
	 */
	private void showFeeInfo(FeeInfo body) {
		viewHolder.id(R.id.carTripInfo_txtInfo1).text("里程");
		viewHolder.id(R.id.carTripInfo_txtInfo2Value).visible().text(body.costMiles);
		viewHolder.id(R.id.carTripInfo_txtInfo3).text("时长");
		viewHolder.id(R.id.carTripInfo_txtInfo4Value).visible().text(body.costTime);
		SpannableString span = formatPrice(body.totalMoney);

		viewHolder.id(R.id.carTripInfo_txtPrice).text(span);
		viewHolder.id(R.id.carTripInfo_txtSeat).text((body.seats!=0?body.seats:2)+"座");

		if(!TextUtils.isEmpty(body.limitLine))
			viewHolder.id(R.id.carTripInfo_txtLimited).text(body.limitLine);
		else viewHolder.id(R.id.carTripInfo_txtLimited).text("");
	}


	/**
	 * Sizes the currency sign at 26, the whole-number part at 50 and the dot with decimals at 26.
	 * Example: money 12.50 gives the text ￥12.50 with the dot at index 3, so the spans cover 0-1,
	 * 1-3 and 3-6.
	 */
	private SpannableString formatPrice(String money) {
		String price = "￥"+money;
	    SpannableString span = new SpannableString(price);  
	    span.setSpan(new AbsoluteSizeSpan((int)DensityUtil.scaledTextSize(26)), 0, 1,  
	       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		int insetIndex = 1;
		// Index 0 always holds the currency sign, so dotIndex>0 simply means a dot exists; without
		// one, every digit gets size 50.
		int dotIndex = price.indexOf(".");
		if(dotIndex>0) {
			span.setSpan(new AbsoluteSizeSpan((int)DensityUtil.scaledTextSize(50)), insetIndex, dotIndex,  
	    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan((int)DensityUtil.scaledTextSize(26)), dotIndex, price.length(),  
		       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			span.setSpan(new AbsoluteSizeSpan((int)DensityUtil.scaledTextSize(50)), insetIndex, price.length(),  
		       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
	/**
	 * Central redraw called after every state change; it updates the door buttons, bottom buttons
	 * and info panel in turn from mStatus, mConnected, mScaning and mClosed.
	 */
	private void refreshOverlay() {
		
		Log.i(TAG, "showOverLay mStatus="+mStatus+" mScaning = "+mScaning+" mConnected="+mConnected+" bClosed="+mClosed);
		
		viewHolder.id(R.id.carTripInfo_layoutOverlay).visible();
		updateDoorButtons();
		updateBottomButtons();
		updateInfoPanel();
		switch (mStatus) {
		default:
			break;
		}
	}
	
	private boolean bAnimBlinking=false;
	
	/**
	 * The flag keeps one blink loop at a time. Each time an animation ends while the flag is set,
	 * a freshly loaded blink animation is started on the parking action button.
	 */
	private void startBlinkAnimation() {
		if(!bAnimBlinking) {
			bAnimBlinking=true;
	        Animation blinkAnimation = AnimationUtils.loadAnimation(CarUseActivity.this, R.anim.blink_anim);
	        blinkAnimation.setInterpolator(new LinearInterpolator());
	        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					Log.i(TAG, "onAnimationStart "+bAnimBlinking);
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					Log.i(TAG, "onAnimationRepeat "+bAnimBlinking);
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					if(bAnimBlinking) {
				        Animation blinkAnimation = AnimationUtils.loadAnimation(CarUseActivity.this, R.anim.blink_anim);
				        blinkAnimation.setAnimationListener(this);
				        viewHolder.id(R.id.carTripInfo_btnParkingAction).getView().startAnimation(blinkAnimation);
					}
				}
			});
	        viewHolder.id(R.id.carTripInfo_layoutBottomButtonBg2).visible().getView().startAnimation(blinkAnimation);
		}
	}

	/**
	 * Clears the animation and hides the blinking background; clearing the flag also stops the
	 * restart in onAnimationEnd.
	 */
	private void stopBlinkAnimation() {
		if(bAnimBlinking) {
			bAnimBlinking=false;
			viewHolder.id(R.id.carTripInfo_layoutBottomButtonBg2).getView().clearAnimation();
			viewHolder.id(R.id.carTripInfo_layoutBottomButtonBg2).gone();
		}
	}
	
	/**
	 * Below state 2 only the nearby-parking panel shows, and from state 2 on only the door switch
	 * panel shows.
	 */
	private void updateDoorButtons() {
		if (mStatus < 2) {
			viewHolder.id(R.id.carTripInfo_layoutDoorSwitch).gone();
			viewHolder.id(R.id.carTripInfo_layoutNearbyParking).visible();
		} else {
			viewHolder.id(R.id.carTripInfo_layoutDoorSwitch).visible();
			viewHolder.id(R.id.carTripInfo_layoutNearbyParking).gone();
		}
	}
	
	/**
	 * The button shows the blinking link icon only when disconnected, before the trip and while
	 * scanning. A connected button shows the connected icon with a text of open-and-use or return,
	 * and the quick-close button appears only before the trip.
	 */
	private void updateBottomButtons() {
		viewHolder.id(R.id.carTripInfo_txtBottomTip).visible();
		
		if (!mConnected) {
			viewHolder.id(R.id.carTripInfo_txtUsing3).gone();
			if(mStatus<2&&mScaning) {
				viewHolder.id(R.id.carTripInfo_btnParkingAction).image(R.drawable.icon_bt_link);
				startBlinkAnimation();
			} else {
				viewHolder.id(R.id.carTripInfo_btnParkingAction).image(R.drawable.icon_bt);
				stopBlinkAnimation();
			}
		} else {
			viewHolder.id(R.id.carTripInfo_btnParkingAction).image(R.drawable.icon_conected);
			viewHolder.id(R.id.carTripInfo_txtUsing3).visible();
			if (mStatus < 2)
				viewHolder.id(R.id.carTripInfo_btnQuickClose).visible();
			else 
				viewHolder.id(R.id.carTripInfo_btnQuickClose).gone();
		}
		
		if (mStatus < 2)
			viewHolder.id(R.id.carTripInfo_txtUsing3).text("开门\n用车");
		else 
			viewHolder.id(R.id.carTripInfo_txtUsing3).text("还车");
		
	}
	
	/**
	 * The car card's bottom margin depends on the state: 290 scaled units before the trip and 420
	 * during it, when the info panel is also shown. The door controls switch to disconnected icons
	 * and texts whenever mConnected is false.
	 */
	private void updateInfoPanel() {
		View carInfoPanel = viewHolder.id(R.id.carTripInfo_layoutCarInfo).getView();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) carInfoPanel.getLayoutParams();
		if (mStatus < 2) {
			viewHolder.id(R.id.carTripInfo_layoutInfo).gone();
			int top = (int)DensityUtil.scaledSize(290);
			lp.setMargins(0, 0, 0, top);
			carInfoPanel.setLayoutParams(lp);
		} else {
			viewHolder.id(R.id.carTripInfo_layoutInfo).visible();
			int top = (int)DensityUtil.scaledSize(420);
			lp.setMargins(0, 0, 0, top);
			carInfoPanel.setLayoutParams(lp);

			// Each refresh in this branch adds another global layout listener, and each listener
			// re-applies mScreenOffset on every layout pass.
			if (mClosed) {
				viewHolder.id(R.id.carTripInfo_contentGesture).getView().getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										viewHolder
												.id(R.id.carTripInfo_contentGesture)
												.getView().setY(mScreenOffset);
									}
								});
			}

			if (mConnected) {
				viewHolder.id(R.id.carTripInfo_imgOpenDoor).image(
						R.drawable.ic_group_connect_door);
				viewHolder.id(R.id.carTripInfo_imgOpenTrunk).image(
						R.drawable.ic_group_connect_trunk);
				viewHolder.id(R.id.carTripInfo_imgCloseDoor).image(
						R.drawable.ic_group_connect_lock);
				viewHolder.id(R.id.carTripInfo_txtOpenDoor).text("开车门");
				viewHolder.id(R.id.carTripInfo_txtOpenTrunk).text("开后备箱");
				viewHolder.id(R.id.carTripInfo_txtCloseDoor).text("锁车门");
			} else {
				viewHolder.id(R.id.carTripInfo_imgOpenDoor).image(
						R.drawable.ic_group_disconnect);
				viewHolder.id(R.id.carTripInfo_imgOpenTrunk).image(
						R.drawable.ic_group_disconnect);
				viewHolder.id(R.id.carTripInfo_imgCloseDoor).image(
						R.drawable.ic_group_disconnect);
				viewHolder.id(R.id.carTripInfo_txtOpenDoor).text("蓝牙断开");
				viewHolder.id(R.id.carTripInfo_txtOpenTrunk).text("蓝牙断开");
				viewHolder.id(R.id.carTripInfo_txtCloseDoor).text("蓝牙断开");
			}
		}
	}

	/**
	 * Before the trip each fix redraws the pickup marker. In states 2 and 3 the fix triggers the
	 * one-time parking fetch if enterUsingState requested it.
	 */
	public void onEventMainThread(final LocationChangeEvent event) {
		Log.d(TAG, "onEventMainThread " + event);
		
		bLocationUpdated=true;
		
		if (mStatus < 2) {
			showCarMarker();
		} else if(mStatus == 2||mStatus == 3) {
			if(bGetParklstAfterLocation)
				refreshNearbyParking();
		}
		
	}

	/**
	 * Draws the pickup point as a single PoiInfo with vehicleCount -1. Its title is parkingDesc,
	 * or an empty string, when parkingId is 0, and parkingName otherwise.
	 */
	private void showCarMarker() {
		ArrayList<PoiInfo> lst = new ArrayList<PoiInfo>();
		PoiInfo poi = new PoiInfo();
		poi.parkingId = orderInfo.parkingId;
		poi.longitude = orderInfo.longitude;
		poi.latitude = orderInfo.latitude;
		poi.vehicleCount = -1;
		lst.add(poi);

		String txtTitle;
		if(orderInfo.parkingId==0) {
			if(orderInfo.parkingDesc!=null)
				txtTitle = orderInfo.parkingDesc;
			else
				txtTitle = "";
		} else {
			txtTitle = orderInfo.parkingName;
		}
		
		// The out-of-lot circle appears only before the trip for an order whose parkingId is 0;
		// the info bubble also appears only before the trip.
		if(mStatus<2&&orderInfo.parkingId==0)
			mParkMapCtrl.showOutParkCircle();
		else mParkMapCtrl.setShowCircle(false);
		
		mParkMapCtrl.showParks(lst);

		if(mStatus<2) {
			mParkMapCtrl.showParkInfo(txtTitle, orderInfo.spaceName, 
					new LatLng(orderInfo.latitude, orderInfo.longitude), true); 
		} else {
			mParkMapCtrl.hideParkInfo();
		}
	}
	/**
	 * While the parking list is open, back acts as declining it, which enters state 3 and stays on
	 * the screen; otherwise the screen finishes and returns the current order.
	 */
	@Override
	public void onBackPressed() {
		if(viewHolder.id(R.id.carTripInfo_layoutParklist).getView().getVisibility()==View.VISIBLE) {
			onConfirmParking(false, null);
		}
		else {
			setResult(RESULT_OK, new Intent().putExtra("OrderInfo", orderInfo));
			finish();
		}
	}
	/**
	 * When MainActivity is alive it handles the new login itself, so this screen only finishes;
	 * otherwise it opens LoginActivity with the user's mobile number, or an empty string, then
	 * finishes.
	 */
	public void onEventMainThread(NeedReauthEvent event) {
		Log.d(TAG, "onEventMainThread " + event);
		
		if(MainActivity.isActive) {
			isActive = false;
			setResult(RESULT_OK);
			finish();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("phone", AppConfig2.userInfo!=null?AppConfig2.userInfo.mobileNo:"");
			startActivity(intent);
			isActive = false;
			setResult(RESULT_OK);
			finish();
		}
	}

	public void onEventMainThread(BlueToothMatch event) {
		Log.d(TAG, "onEventMainThread " + event);

		// Without BLE 4.0 the match is treated as a finished connection: connected is set, the
		// watchdog marker is cleared and the scan blink stops.
		if (mNoBluetooth40) {
			ToastUtil.show(0, "模拟：发现汽车，正在连接！");
			mConnected = true;
			mConnectStart = 0;
			if(mStatus<1) mStatus=1;
			
			stopBlinkAnimation();
		}
		// Any match lifts state 0 to 1 but never lowers a later state.
		if(mStatus<1) mStatus=1;
		refreshOverlay();
	}

	private void refreshState() {

		if(mConnected) {
		}

		refreshOverlay();
	}
	
	// 读取电压
	public void readBatteryLevel() {
		// Reads the battery level over BLE and reports the first reply byte times 50 to the
		// server. Example: a byte of 72 sends 3600. Server errors go to isResponseError, and
		// nothing else is done with the reply.
		Log.i(TAG, "ble_readBatLvl");

		if (mBleManager != null) {
			mBleManager.readBatteryLevel(new BleManager.ValueCallback() {

				@Override
				public void onData(byte[] data) {
					long voltage = data[0]*50L;
					long vehicleId = orderInfo.vehicleId;
					String orderId = orderInfo.orderId;
					MobileApiProtocol.vehicleVoltageRequest(vehicleId, orderId, voltage).setCallback(
							new ApiCallback<OrderIdResponse>() {
								@Override
								public void onResult(String url, OrderIdResponse object,
										ResponseStatus status) {
									if (MainActivity.isResponseError(object))
										return;
								}
							}).execute(viewHolder);
				}

			});
		}
	}

	/**
	 * Door and trunk helpers all go through sendBleCommand. The Confirmed variants pass a callback
	 * that replaces the default success logging.
	 */
	public void openDoor() {
		Log.i(TAG, "ble_openDoor");
		sendBleCommand(BLE_CMD.BLE_CMD_OPENDOOR);
	}
	public void openDoorConfirmed(BleManager.ValueCallback cb) {
		Log.i(TAG, "ble_openDoorConfirm");
		sendBleCommand(BLE_CMD.BLE_CMD_OPENDOOR, cb);
	}

	public void closeDoor() {
		Log.i(TAG, "ble_closeDoor");
		sendBleCommand(BLE_CMD.BLE_CMD_CLOSEDOOR);
	}
	public void closeDoorConfirmed(BleManager.ValueCallback cb) {
		Log.i(TAG, "ble_closeDoorConfirm");
		sendBleCommand(BLE_CMD.BLE_CMD_CLOSEDOOR, cb);
	}

	public void openTrunk() {
		Log.i(TAG, "ble_openTrunk");
		sendBleCommand(BLE_CMD.BLE_CMD_HOUBEIXIANG);
	}

	public void sendBleCommand(final BLE_CMD cmd) {
		sendBleCommand(cmd, null);
	}
	/**
	 * Looks up the order's command string for cmd, converts it with PhoneMasker.toBytes and writes
	 * it through BleManager. When writeValue does not report success, or a precondition fails, it
	 * logs the connected devices and shows an error toast.
	 */
	public void sendBleCommand(final BLE_CMD cmd, BleManager.ValueCallback cb) {
		String str = null;
		String err = "";
		boolean bFinish = false;
		if (this.mBleManager != null) {
			if ((this.orderInfo != null) && (this.orderInfo.ctlCommand != null)) {
				switch (cmd) {
				case BLE_CMD_OPENDOOR:
					str  = this.orderInfo.ctlCommand.openDoor;
					break;
				case BLE_CMD_CLOSEDOOR:
					str  = this.orderInfo.ctlCommand.lockDoor;
					break;
				// BLE_CMD_ALARM sends the same lockDoor string as BLE_CMD_CLOSEDOOR.
				case BLE_CMD_ALARM:
					str  = this.orderInfo.ctlCommand.lockDoor;
					break;
				case BLE_CMD_HOUBEIXIANG:
					str  = this.orderInfo.ctlCommand.openTrunk;
					break;
				default:
					break;
				}
				if(str==null){
					err = "cmd is null";
				}
				else {
					final byte[] arr = PhoneMasker.toBytes(str);
					// The default callback only logs success, using the same check as
					// onConfirmParking, where the byte just past the command length must be 0.
					BleManager.ValueCallback callback = (cb==null)?new BleManager.ValueCallback() {
						
						@Override
						public void onData(byte[] data) {
							if (data.length > arr.length) {
								if (data[arr.length] == 0) {// 成功
									Log.i(TAG, "write success");
								}
							}
						}
					}:cb;
					
					bFinish = this.mBleManager.writeValue(arr, callback);
				}
			} else {
				err = "orderInfo err";
			}
		} else {
			err = "device is null";
		}
		// bFinish stays false for a missing manager, missing order commands or a null command
		// string, so all three reach the error toast with their err text.
		if(!bFinish) {
			BleManager.logConnectedDevices(getApplicationContext());
			if(mBleManager!=null)
				mBleManager.printGattDevices();
			ToastUtil.show(0, buildErrorMessage(err));
		}
	}
	
	/**
	 * The message ends with err when it is set. It is empty only when writeValue itself failed,
	 * and then BleManager's status message is appended instead.
	 */
	private String buildErrorMessage(String err) {
		String temp = "操作失败，请重新开启蓝牙！";
		if(!TextUtils.isEmpty(err))
			temp += "\n"+err;
		else 
			temp += "\n"+mBleManager.getStatusMessage();
		return temp;
	}

    /**
     * The four BLE actions; sendBleCommand maps each one to a field of orderInfo.ctlCommand.
     */
    enum BLE_CMD
    {
      BLE_CMD_OPENDOOR, BLE_CMD_CLOSEDOOR, BLE_CMD_ALARM, BLE_CMD_HOUBEIXIANG;
    }
	
	/**
	 * With no ad or no image it falls back to hideAdView. Otherwise it resizes the layout, swaps
	 * the reopen button for the hide button, loads the image and makes it open the ad's url. The
	 * mask and reopen handlers are bound in both cases.
	 */
	private void showAdView() {
		if(ad==null||TextUtils.isEmpty(ad.image)) {
			hideAdView();
		} else {
			bShowingAd = true;
			adjustAdLayout();
			viewHolder.id(R.id.carTripInfo_btnAdClose).invisible();
			viewHolder.id(R.id.carTripInfo_btnAdCloseHide).visible().clicked(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							hideAdView();
						}
					});
			loadImage(viewHolder.id(R.id.carTripInfo_imgAd).getImageView(), ad.image);

			viewHolder.id(R.id.carTripInfo_imgAd).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ad != null && !TextUtils.isEmpty(ad.url)) {
						SimpleAdActivity.start(CarUseActivity.this, ad.url, ad.title);
						hideAdView();
					}
				}
			});
		}
		// Tapping outside the ad closes it, and the reopen button only reopens when an ad exists
		// and none is showing.
		viewHolder.id(R.id.carTripInfo_adMask).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAdView();
			}
		});
		viewHolder.id(R.id.carTripInfo_btnAdClose).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ad != null&&!bShowingAd) {
					showAdView();
				}
			}
		});
	}
	
	DisplayImageOptions adImageOptions;
	
	/**
	 * Builds the ad display options with memory and disk caching, and initialises the global
	 * ImageLoader with a 52 MB, 100-file disk cache.
	 */
	private void initImageLoader() {

		adImageOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisk(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).diskCacheSize(52 * 1024 * 1024)
				.diskCacheFileCount(100).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Shows the loading bar while the ad image loads and hides it on cancel, failure or
	 * completion. The placeholder view is hidden only after a successful load.
	 */
	private void loadImage(ImageView img, String furl) {
		final ProgressBar progressBar = viewHolder.id(R.id.carTripInfo_loadingStore).getProgressBar();
		final ImageView imgDefault = viewHolder.id(R.id.carTripInfo_btnLoading).getImageView();
		ImageLoader.getInstance().displayImage(furl, img, adImageOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView img = (ImageView) view;
						img.setImageBitmap(loadedImage);
						progressBar.setVisibility(View.GONE);
						imgDefault.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Keeps the scaled 1187-unit ad height only if the content view is taller. Otherwise the
	 * height becomes the content height minus 277 scaled units, with the width at a 69:91 ratio,
	 * centred by the close button's right margin. Example: height 1000 at scale 1 gives 723 and
	 * 723*69/91 = 548, with margin (720-548)/2 = 86 on a 720-wide screen.
	 */
	private void adjustAdLayout() {
		int btnCloseAdTop = (int) DensityUtil.scaledSize(1187);
		int screenHeight = getWindow().findViewById(android.R.id.content).getHeight();
		if (btnCloseAdTop >= screenHeight) {
			btnCloseAdTop = screenHeight - (int) DensityUtil.scaledSize(277);
			int adWidth = btnCloseAdTop * 69 / 91;
			Log.i(TAG, "screenHeight=" + AppConfig2.screenWidth + "x" + AppConfig2.screenHeight
					+ "[" + screenHeight + "] -> " + adWidth + "x" + btnCloseAdTop);

			View btnCloseAd = viewHolder.id(R.id.carTripInfo_btnAdClose).getView();
			View adClose = viewHolder.id(R.id.carTripInfo_layoutAd).getView();
			View adNotify = viewHolder.id(R.id.carTripInfo_imgAdNotify).getView();

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnCloseAd
					.getLayoutParams();
			lp.rightMargin = (AppConfig2.screenWidth - adWidth) / 2;
			btnCloseAd.setLayoutParams(lp);

			android.view.ViewGroup.LayoutParams lp2 = adNotify.getLayoutParams();
			lp2.height = btnCloseAdTop;
			adNotify.setLayoutParams(lp2);

			android.view.ViewGroup.LayoutParams lp3 = adClose.getLayoutParams();
			lp3.width = adWidth;
			adClose.setLayoutParams(lp3);
		}
	}
	
	/**
	 * Marks the ad closed and removes the hide button. When an ad is loaded, the reopen button
	 * stays visible and rebinds to showAdView; with no ad it is made invisible.
	 */
	private void hideAdView() {
		bShowingAd = false;
		if(ad!=null) {
			viewHolder.id(R.id.carTripInfo_btnAdClose).visible().clicked(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ad != null&&!bShowingAd) {
								showAdView();
							}
						}
					});
		} else {
			viewHolder.id(R.id.carTripInfo_btnAdClose).invisible();
		}

		viewHolder.id(R.id.carTripInfo_btnAdCloseHide).gone();
	}
}
