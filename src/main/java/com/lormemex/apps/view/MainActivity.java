/*
 * The main map screen of a car-use app: it runs a startup sequence, then shows nearby parking
 * sites and lets the user pick vehicles from a bottom panel. Startup moves initStep from 0 to 1
 * while an init request and its retries run, and to 2 once the account has no pending order, a
 * pending payment has been recovered, or an active order has been loaded. With initStep at 2 and
 * no currentOrder, fetchNearbyParks loads parks for the current location into poiList and draws
 * them through mapController. Choosing a park, or searching for relay vehicles outside parks,
 * fills vehicleList and opens the car-select panel. While that panel is open, refreshes are
 * deferred through pendingDataRefresh. EventBus events and UiHandler timers drive park switching,
 * order queries, re-login and idle refreshes; the remaining code handles the side menu, the ad
 * overlay, the share card and WeChat sharing.
 */
package com.lormemex.apps.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.Ad;
import com.lormemex.apps.bean.ConfirmPayInfo;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.bean.PoiInfo;
import com.lormemex.apps.bean.RelayMarkerClick;
import com.lormemex.apps.bean.ShareOrder;
import com.lormemex.apps.bean.UserInfo;
import com.lormemex.apps.bean.VehicleInfo;
import com.lormemex.apps.bean.VehicleLst;
import com.lormemex.apps.bean.resp.AdResponse;
import com.lormemex.apps.bean.resp.ConfirmPayResponse;
import com.lormemex.apps.bean.resp.InitResponse;
import com.lormemex.apps.bean.resp.OrderResponse;
import com.lormemex.apps.bean.resp.ParkLstResponse;
import com.lormemex.apps.bean.resp.Response;
import com.lormemex.apps.bean.resp.ServerConfigResponse;
import com.lormemex.apps.bean.resp.UserInfoResponse;
import com.lormemex.apps.bean.resp.VehicleLstResponse;
import com.lormemex.apps.event.AroundCarsSelEvent;
import com.lormemex.apps.event.LocationChangeEvent;
import com.lormemex.apps.event.LoginFinishedEvent;
import com.lormemex.apps.event.LoginOutEvent;
import com.lormemex.apps.event.MyLocMarkerClickEvent;
import com.lormemex.apps.event.NeedReauthEvent;
import com.lormemex.apps.event.NetConnectedEvent;
import com.lormemex.apps.event.SwitchParkEvent;
import com.lormemex.apps.view.accout.LoginActivity;
import com.lormemex.apps.view.car.CarUseActivity;
import com.lormemex.apps.view.car.PayConfirmActivity;
import com.lormemex.apps.view.my.MyDriveLicenseManagerActivity;
import com.lormemex.apps.view.my.MyFavAddressManagerActivity;
import com.lormemex.apps.view.my.MyRecommendFriendActivity;
import com.lormemex.apps.view.my.MyUseCarRecordActivity;
import com.lormemex.apps.view.my.MyUserInfoActivity;
import com.lormemex.apps.view.my.MyWalletActivity;
import com.lormemex.apps.view.other.SetupActivity;
import com.lormemex.apps.view.splash.SplashActivity;
import com.lormemex.framework.widget.CircleIndicator;
import com.lormemex.framework.widget.HorizonListView;
import com.lormemex.framework.widget.HorizonListView.OnScrollListener;
import com.lormemex.framework.widget.SlidingLayer;

import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.AppConfig2;
import unnamed.ApiUrls;
import unnamed.BackoffTimer;
import unnamed.CommonDialog;
import unnamed.ConfigApi;
import unnamed.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageLoader3;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.ImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import unnamed.ImageUrlBuilder;
import unnamed.LoadingDialog2;
import unnamed.LocationUtil;
import unnamed.LogUtil;
import unnamed.MobileAccountProtocol;
import unnamed.MobileApiProtocol;
import unnamed.ParkMapManager;
import unnamed.PhoneMasker;
import unnamed.ResponseStatus;
import unnamed.StartupChecker;
import unnamed.StatsTracker;
import unnamed.ToastUtil;
import unnamed.UiHandler;
import unnamed.VehicleListAdapter;
import unnamed.ViewHelper;
import unnamed.BitmapUtil;
import unnamed.NetworkUtil;
import de.greenrobot.event.EventBus;

/**
 * The activity also serves as the click listener for the side-menu rows bound in
 * bindClickListeners; onClick routes each one by view id.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
    /**
     * The tag is static so that the static WeChat sharing helpers at the end of the class can log
     * with it too.
     */
    private static final String logTag = LogUtil.tagFor(MainActivity.class);

    // View finder.
    private ViewHelper viewFinder;

    // Alive
    public static boolean isActive = false;
    /**
     * This is set the first time the "set a favourite address" prompt is shown. Because it is
     * static, it stays set for the life of the process, so later empty results show only the
     * simpler no-vehicles dialog.
     */
    public static boolean noNearbyNotified = false;

    // 地图.
    private MapView mapView = null;
    /**
     * Created in initMapView and released and set to null in onDestroy, so most callers check it
     * for null before using it.
     */
    public ParkMapManager mapController = null;
    /**
     * True only between onResume and onPause; fetchNearbyParks and idleRefreshTask do nothing
     * while it is false.
     */
    private boolean isMainVisible = false;

    // 计划任务.
    private long lastActionTime = 0L;
    /**
     * Holds the latest scheduled retry for requestInit, checkPayment or loadOrder; onDestroy
     * removes it.
     */
    private Runnable retryTask;
    /**
     * A self-repeating one-minute tick that refreshes parks quietly once more than three minutes
     * have passed since the last user action. Example: if the last action was at t=0 and a tick
     * comes at t=240 s, then 240000 > 180000, so refreshData(false) runs, provided startup has
     * finished and the screen is visible.
     */
    private Runnable idleRefreshTask = new Runnable() {
        @Override
        public void run() {
            long ts = System.currentTimeMillis();
            // 3 * 60 * 1000 = 180000 ms. lastActionTime is renewed by resetIdleTimer and by every
            // request sent from fetchNearbyParks or searchVehiclesAtLevel.
            if (ts - lastActionTime > 3 * 60 * 1000 && initStep == 2 && isMainVisible) {
                refreshData(false);
            }
            // The tick reposts itself whether or not it refreshed, so the loop keeps running until
            // cancelIdleTimer or onDestroy removes it.
            UiHandler.postDelayed(idleRefreshTask, 60 * 1000);
        }
    };
    /**
     * The pending retry for loadAds. It is replaced on every ad failure and removed in onDestroy.
     */
    private Runnable adRetryTask;
    /**
     * Created lazily on the first ad failure and then kept, so later ad retries continue the same
     * nextDelay sequence instead of starting a new one.
     */
    private BackoffTimer adRetryBackoff;
    /**
     * Built in onCreate and posted once, three seconds after start; it runs only one GPS check per
     * activity instance.
     */
    private Runnable gpsCheckTask;
    /**
     * Shared by the requestInit, checkPayment and loadOrder retries. decideStartStep creates a new
     * one before init starts, and requestInit creates another when it finds an order.
     */
    private BackoffTimer retryBackoff;

    // 对话框.
    private CommonDialog gpsDialog;
    /**
     * Each dialog field holds the dialog that is currently shown and is set to null on dismiss, so
     * the code can dismiss an old dialog before replacing it instead of stacking them.
     */
    private CommonDialog orderStatusDialog;
    /**
     * The no-vehicles dialog is reused by the park, park-vehicle and relay-vehicle searches; each
     * one dismisses any previous instance first.
     */
    private CommonDialog nearbyDialog;
    private CommonDialog networkErrorDialog;
    /**
     * A single loading dialog shared by loadParkVehicles, fetchNearbyParks and
     * searchVehiclesAtLevel; whichever callback arrives first cancels it.
     */
    private LoadingDialog2 loadingDialog = null;

    // 初始化/恢复标志
    private int initStep = 0;

    // 按键
    private long lastBackPressTime = 0L;

    // 用户数据修改检测
    private long lastReauthTime = 0L;

    // 车场
    private List<PoiInfo> poiList;
    /**
     * The most recently loaded vehicle list. Its parkingId is the park's id for a park list, or -1
     * for relay vehicles found around the user, and several view methods branch on parkingId <= 0.
     */
    private VehicleLst vehicleList;
    /**
     * Time of the last clicked park selection, used by the 1500 ms guard in the AroundCarsSelEvent
     * handler.
     */
    private long lastSelectTime = 0L;

    // 图片.
    private ImageOptions headImageOptions;
    /**
     * Built in initImageLoader (memory and disk caching) and used only by loadImage for the ad
     * picture.
     */
    DisplayImageOptions displayOptions;

    // 服务器订单.
    private Ad advertisement;
    /**
     * Set true by showAd and false by hideAd and onNewIntent.
     */
    private boolean adVisible = false;
    /**
     * Comes from the nearby-parks response. When it is non-null the share card is shown, including
     * again after the car-select panel closes.
     */
    private ShareOrder shareOrder;
    /**
     * Non-null while the user has an active order. Together with initStep 2 this switches the map
     * into order mode and makes the park and relay searches only redraw cached parks instead of
     * fetching.
     */
    private OrderInfo currentOrder;
    /**
     * Pending payment details. Whenever it is set from an intent or from checkPayment,
     * PayConfirmActivity is opened with it.
     */
    private ConfirmPayInfo feeInfo;

    // 侧滑栏
    private SlidingLayer slidingLayer;

    // 中继节点
    private HorizonListView relayList;
    /**
     * The adapter behind the horizontal vehicle list in the car-select panel; it is filled by
     * updateRelayItems.
     */
    private VehicleListAdapter relayAdapter;
    /**
     * The park-switch frame animation. While it is non-null and running, newly arrived vehicle
     * data is not revealed at once but held through pendingReveal.
     */
    private AnimationDrawable switchAnimation;
    private CircleIndicator relayIndicator;

    // 选中车场.
    private int selectedIndex;
    private int poiCount;
    /**
     * The length of one animation pass in ms: the sum of all frame durations plus 20. While it is
     * 0, switchAnimEndTask does nothing.
     */
    private int switchAnimDuration = 0;
    /**
     * Set when vehicle data arrives during the switch animation; switchAnimEndTask consumes it to
     * open the panel at the end of a pass.
     */
    private boolean pendingReveal = false;
    private boolean autoRefresh = true;
    private boolean adRefreshPending = false;
    /**
     * Set when a park refresh is requested while the car-select panel is open; hideCarSelect runs
     * the refresh and clears the flag.
     */
    private boolean pendingDataRefresh = false;
    /**
     * True while the bottom car-select panel is open. It blocks park fetches and relay searches
     * and enables marker-count updates.
     */
    private boolean isCarSelectMode = false;

    // 定时器
    private Runnable switchAnimEndTask = new Runnable() {
        @Override
        public void run() {
            Log.i(logTag, "mAnimationDrawable end! isRunning=" + switchAnimation.isRunning());
            // switchAnimDuration is only set by showSwitchingPark, so a stray run before any
            // switch has happened changes nothing.
            if (switchAnimDuration > 0) {
                if (pendingReveal) {
                    pendingReveal = false;
                    stopSwitchAnimation();
                    showCarSelectView();
                } else {
                    // AnimationDrawable.start does nothing while the animation counts as running,
                    // so it is stopped first to make start replay from the first frame.
                    if (switchAnimation.isRunning()) {
                        switchAnimation.stop();
                    }
                    switchAnimation.start();
                    UiHandler.postDelayed(switchAnimEndTask, switchAnimDuration);
                }
            }
        }
    };

    // 刷新堆积调用.
    private ApiRequest<ParkLstResponse> parkRequest;

    // 选中的索引
    private int scrollStartIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        StartupChecker checker = new StartupChecker();
        // If the startup check fails, no layout is set and no events, map or tasks are set up.
        if (checker.isValid()) {
            setContentView(R.layout.activity_main);
            isActive = true;
            // viewFinder must exist before initMapView and onNewIntent because both look up views
            // through it. The map is set up before the intent is handled because handleIntent
            // calls updateMapMode, which uses mapController.
            viewFinder = new ViewHelper(this);

            // Register event listener.
            EventBus.getDefault().register(this);

            // Initialize the map view.
            initMapView(savedInstanceState);

            // Intent handler.
            onNewIntent(this.getIntent());

            // Setup startup path.
            UiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The startup decision is deferred by 100 ms instead of running inside
                    // onCreate.
                    decideStartStep();
                }
            }, 100);

            // GPS check task.
            gpsCheckTask = new Runnable() {
                @Override
                public void run() {
                    // The prompt appears only if GPS is off at this one check.
                    if (!LocationUtil.isGpsEnabled(MainActivity.this)) {
                        // GPS is not enabled, show a dialog hint.
                        gpsDialog = new CommonDialog(MainActivity.this);
                        gpsDialog.show(
                                "请打开GPS开关",
                                "以获取更精确的定位",
                                "取消",
                                null,
                                "开启",
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Request code 3 matches the code that onActivityResult
                                        // skips, so coming back from the GPS settings does not
                                        // touch order state.
                                        LocationUtil.openGpsSettings(MainActivity.this, 3);
                                        gpsDialog.dismiss();
                                        gpsDialog = null;
                                    }
                                });
                    }
                }
            };
            // Three seconds gives the map and location a chance to start before the GPS prompt can
            // appear.
            UiHandler.postDelayed(gpsCheckTask, 3000);
        }
    }

    /**
     * Also called directly from onCreate with the launch intent. Each call rebinds the views,
     * re-reads the order and fee extras and initializes the image loader again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Handle activity parameters.
        adVisible = false;
        handleIntent(intent);

        // Initialize image loader.
        initImageLoader();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        EventBus.getDefault().unregister(this);
        // Pending timer tasks are removed first so that none of them runs against the map or
        // dialogs that are torn down below.
        UiHandler.removeCallbacks(gpsCheckTask);
        UiHandler.removeCallbacks(idleRefreshTask);
        UiHandler.removeCallbacks(switchAnimEndTask);
        UiHandler.removeCallbacks(retryTask);
        UiHandler.removeCallbacks(adRetryTask);
        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
        if (orderStatusDialog != null) {
            orderStatusDialog.dismiss();
            orderStatusDialog = null;
        }
        if (nearbyDialog != null) {
            nearbyDialog.dismiss();
            nearbyDialog = null;
        }
        if (networkErrorDialog != null) {
            networkErrorDialog.dismiss();
            networkErrorDialog = null;
        }
        // The controller was built on mapView.getMap(), so it is released before the MapView
        // itself is destroyed.
        if (mapController != null) {
            mapController.release();
            mapController = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroy();
    }

    /**
     * A login elsewhere sets LoginActivity.needRefresh, which makes resuming rerun the whole
     * startup decision; otherwise resuming only refreshes parks. Ads are requested and the idle
     * loop is restarted on every resume.
     */
    @Override
    protected void onResume() {
        isMainVisible = true;
        StatsTracker.onResume(this);
        // mapView is null when the startup check failed in onCreate.
        if (mapView != null) {
            mapView.onResume();
            if (mapController != null) {
                mapController.startLocation();
            }
        }
        // decideStartStep starts a fresh init request in this case, unless one is already running
        // at step 1.
        if (LoginActivity.needRefresh) {
            decideStartStep();
        } else if (mapView != null) {
            refreshData(false);
        }
        loadAds();
        resetIdleTimer();
        super.onResume();
    }

    /**
     * The idle loop and location updates stop while the screen is hidden; onResume restarts both.
     */
    @Override
    protected void onPause() {
        isMainVisible = false;
        cancelIdleTimer();
        StatsTracker.onPause(this);
        if (mapView != null) {
            mapView.onPause();
            if (mapController != null) {
                mapController.stopLocation();
            }
        }
        super.onPause();
    }

    // Initialize the map view.
    private void initMapView(Bundle savedInstanceState) {
        // Setup sliding layer.
        viewFinder.id(R.id.main_info).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlidingLayer();
            }
        });

        // Initialize map view.
        mapView = (MapView) viewFinder.id(R.id.bmapView).getView();
        // Location starts as soon as the controller exists, so a position can be ready by the time
        // the first park fetch runs.
        mapView.showZoomControls(false);
        mapController = new ParkMapManager(this, mapView.getMap());
        mapController.initLocation();
        mapController.startLocation();
        // Returning true consumes the marker event. Only a real click made while no park-switch
        // animation is playing returns false, which leaves the controller's default selection in
        // place.
        mapController.setMarkClickListener(
                new ParkMapManager.RouteMarkClickListener() {
                    @Override
                    public boolean onMarkerSelect(int idx, boolean isClick, int routeMethod) {
                        Log.i(logTag, "OnMarkClickListener onClick(" + idx + ", " + isClick + ", " + routeMethod + ")");
                        // A non-click selection, or any selection during a switch animation, is
                        // swallowed so it cannot interrupt the switching flow.
                        if (!isClick || isSwitchAnimRunning()) {
                            return true;
                        } else {
                            // Do raw marker selection.
                            return false;
                        }
                    }
                }
        );
    }

    /**
     * Reads the fee and order extras, then rebinds the side menu, main buttons and relay list and
     * updates the map mode to match the order state.
     */
    private void handleIntent(Intent intent) {
        // Parse the incoming parameters.
        if (intent != null) {
            // Either extra may be missing. In that case the field becomes null, clearing any
            // earlier value.
            feeInfo = (ConfirmPayInfo) intent.getSerializableExtra("FeeInfo");
            currentOrder = (OrderInfo) intent.getSerializableExtra("OrderInfo");
        }

        // Initialize the image options.
        headImageOptions = ImageLoader3.buildOptions(R.drawable.man_head_portrait);

        // Initialize sliding layer.
        initSlidingLayer();

        // Initialize main buttons.
        initMainButtons();

        // Initialize relay list.
        initRelayList();

        // Update map mode.
        updateMapMode();

        // Jump to PayConfirmActivity directly.
        if (feeInfo != null) {
            // A fee carried by the intent means a payment is waiting, so the confirmation screen
            // opens straight away.
            Intent intentNew = new Intent(this, PayConfirmActivity.class);
            intentNew.putExtra("FeeInfo", feeInfo);
            startActivity(intentNew);
        }

        // Show share card.
        if (shareOrder != null) {
            // Shows the share card from the last park response, if there was one.
            showShareCard(shareOrder);
        }
    }

    /**
     * Order mode needs both a finished startup and an order. For example, initStep 1 with an order
     * gives false, and initStep 2 with an order gives true.
     */
    private void updateMapMode() {
        // Update map mode.
        if (mapController != null) {
            mapController.setOrderMode(initStep == 2 && currentOrder != null);
        }
    }

    /**
     * Marks now as the last action and schedules the first idle tick one minute ahead.
     */
    private void resetIdleTimer() {
        lastActionTime = System.currentTimeMillis();
        UiHandler.postDelayed(idleRefreshTask, 60 * 1000);
    }

    private void cancelIdleTimer() {
        UiHandler.removeCallbacks(idleRefreshTask);
    }

    /**
     * The layout lookup must come before bindClickListeners, because toggleSlidingLayer reads this
     * field.
     */
    private void initSlidingLayer() {
        slidingLayer = (SlidingLayer) viewFinder.id(R.id.slidingLayer).getView();

        // Bind click listeners.
        bindClickListeners();
    }

    /**
     * The user bar toggles the side panel; every other row is routed to this activity's onClick.
     */
    private void bindClickListeners() {
        viewFinder.id(R.id.layout_user_bar).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlidingLayer();
            }
        });
        viewFinder.id(R.id.layout_my_user_info).clicked(this);
        viewFinder.id(R.id.layout_my_record).clicked(this);
        viewFinder.id(R.id.layout_my_driving_license).clicked(this);
        viewFinder.id(R.id.layout_my_recommend).clicked(this);
        viewFinder.id(R.id.layout_my_use_guide).clicked(this);
        viewFinder.id(R.id.layout_my_settings).clicked(this);
        viewFinder.id(R.id.layout_my_wallet).clicked(this);
    }

    /**
     * Writes the global AppConfig2.parkLevel that requests with level 0 fall back to, then
     * highlights one of the four level buttons.
     */
    private void selectTab(int parkLevel) {
        // Select parking level button.
        AppConfig2.parkLevel = parkLevel;

        // Reset selected status.
        viewFinder.id(R.id.btn_one_level_park).getView().setSelected(false);
        viewFinder.id(R.id.btn_two_level_park).getView().setSelected(false);
        viewFinder.id(R.id.btn_three_level_park).getView().setSelected(false);
        viewFinder.id(R.id.btn_four_level_park).getView().setSelected(false);

        // Set selected level button.
        switch (parkLevel) {
            // Levels 2, 3 and 4 select their own button; any other value, including 0, highlights
            // level 1.
            case 2:
                viewFinder.id(R.id.btn_two_level_park).getView().setSelected(true);
                break;
            case 3:
                viewFinder.id(R.id.btn_three_level_park).getView().setSelected(true);
                break;
            case 4:
                viewFinder.id(R.id.btn_four_level_park).getView().setSelected(true);
                break;
            default:
                // default level 1.
                viewFinder.id(R.id.btn_one_level_park).getView().setSelected(true);
        }
    }

    /**
     * Each level button sends a user-initiated fetch with an explicit level. The tab itself
     * changes only when the response succeeds, because selectTab is called in the callback.
     */
    public void initMainButtons() {
        // Parking level buttons.
        selectTab(1);
        // fetchNearbyParks(true, level, false) shows a loading dialog and toasts, overrides the
        // global level and does not open a park afterwards.
        viewFinder.id(R.id.btn_one_level_park).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchNearbyParks(true, 1, false);
            }
        });
        viewFinder.id(R.id.btn_two_level_park).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchNearbyParks(true, 2, false);
            }
        });
        viewFinder.id(R.id.btn_three_level_park).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchNearbyParks(true, 3, false);
            }
        });
        viewFinder.id(R.id.btn_four_level_park).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Go with long click.
        viewFinder.id(R.id.layout_main_go).getView().setOnLongClickListener(new OnLongClickListener() {
            // A long press on the go button queries the active order if there is one; otherwise it
            // searches for relay vehicles outside parks around the user.
            @Override
            public boolean onLongClick(View arg0) {
                Log.i(logTag, "onLongClick");

                // An order counts only after startup has finished (initStep 2).
                if (initStep == 2 && currentOrder != null) {
                    // Query order status.
                    queryOrderStatus(currentOrder.orderId);
                } else {
                    LatLng mLoc;
                    if (mapController != null) {
                        mLoc = mapController.getMyLatLng();
                    } else {
                        mLoc = new LatLng(0, 0);
                    }
                    Log.i(logTag, "main_go_image onLongClick " + mapController + " " + mLoc);

                    // Here either coordinate being 0 counts as "still locating", while
                    // fetchNearbyParks treats only (0,0) that way.
                    if (mLoc.latitude == 0 || mLoc.longitude == 0) {
                        // 正在定位.
                        ToastUtil.show(Toast.LENGTH_SHORT, "正在定位，请稍侯！");
                    } else {
                        // Show vehicle list.
                        searchNearVehicles();

                        // Locate myself.
                        mapController.startLocation();
                    }
                }
                return true;
            }
        });

        // Go to select map park.
        viewFinder.id(R.id.layout_main_go).clicked(new OnClickListener() {
            // A tap on the go button queries the active order if there is one. Otherwise it opens
            // the nearest park with vehicles, fetching parks first when the cached list holds no
            // vehicles.
            @Override
            public void onClick(View arg0) {
                if (initStep == 2 && currentOrder != null) {
                    // Query order status.
                    queryOrderStatus(currentOrder.orderId);
                } else {
                    LatLng mLoc;
                    if (mapController != null) {
                        mLoc = mapController.getMyLatLng();
                    } else {
                        mLoc = new LatLng(0, 0);
                    }
                    Log.i(logTag, "main_go_image clicked " + mapController + " " + mLoc);

                    if (mLoc.latitude == 0 || mLoc.longitude == 0) {
                        // 正在定位.
                        ToastUtil.show(Toast.LENGTH_SHORT, "正在定位，请稍侯！");
                    } else {
                        // Example: cached parks with counts 0, 0 and 0 give 0, so a fresh fetch
                        // with doGo runs and opens the first park once loaded.
                        int totalVehicleCount = getTotalVehicleCount();

                        if (totalVehicleCount <= 0) {
                            // doGo=true makes the fetch callback open park 0 and draw a route to
                            // it.
                            fetchNearbyParks(true, 0, true);
                        } else {
                            // 选择最近的.
                            selectedPoiIndex = 0;
                            // Index 0 is treated as the nearest park; the route to it is redrawn
                            // because redrawRoute is true.
                            PoiInfo poi = poiList.get(selectedPoiIndex);
                            loadParkVehicles(poi.parkingId, poi.latitude, poi.longitude, true);
                        }
                    }
                }
            }
        });

        // Centers the map on the vehicle at the list's left position, then disables the button for
        // 3 s to throttle repeated taps.
        viewFinder.id(R.id.btn_relay_nearcars).clicked(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                relayAdapter.locateVehicle(relayList.getLeftIndex());
                viewFinder.id(R.id.btn_relay_nearcars).enabled(false);
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFinder.id(R.id.btn_relay_nearcars).enabled(true);
                    }
                }, 3000);
            }
        });
        // Ignored while the park-switch animation plays. Otherwise it restarts locating and does a
        // quiet park refresh.
        viewFinder.id(R.id.bmap_refresh).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSwitchAnimRunning()) {
                    if (mapController != null) {
                        mapController.startLocating(false);
                    }
                    refreshData(false); // 手动刷新
                }
            }
        });
    }

    /**
     * Adds up vehicleCount over all cached parks; a null or empty list gives 0.
     */
    private int getTotalVehicleCount() {
        int totalVehicleCount = 0;
        if (poiList != null && poiList.size() != 0) {
            for (PoiInfo poi : poiList) {
                totalVehicleCount += poi.vehicleCount;
            }
        }
        return totalVehicleCount;
    }

    /**
     * Either an unready session from the splash screen or a pending login refresh sends startup
     * back through the init request; otherwise the activity goes straight to step 2 and draws the
     * cached parks.
     */
    private void decideStartStep() {
        if (!SplashActivity.sessionReady || LoginActivity.needRefresh) {
            // Check init state.
            retryBackoff = new BackoffTimer();
            // An init chain already running at step 1 is not started a second time; only the
            // backoff timer is replaced.
            if (initStep != 1) {
                requestInit();
            }
            initStep = 1;
        } else {
            // Jump to map view directly.
            initStep = 2;
            // Called after setting step 2 so that an order restored from the intent turns on order
            // mode.
            updateMapMode();

            if (mapController != null) {
                mapController.showParks(poiList);
            }
        }
    }

    private void dismissNetworkError() {
        if (networkErrorDialog != null) {
            networkErrorDialog.dismiss();
            networkErrorDialog = null;
        }
    }

    /**
     * Any earlier error dialog is dismissed first, so only one is ever shown. Its reload button
     * calls retryInit.
     */
    private void showNetworkError() {
        dismissNetworkError();

        networkErrorDialog = new CommonDialog(this);
        networkErrorDialog.show(
                "网络出问题了",
                "请检查网络设置",
                null,
                null,
                "重新加载",
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        networkErrorDialog.dismiss();
                        networkErrorDialog = null;
                        retryInit();
                    }
                });
    }

    /**
     * Before startup has finished, the retry reruns the startup decision; afterwards it only
     * refreshes parks.
     */
    private void retryInit() {
        if (initStep < 2) {
            decideStartStep();
        } else if (mapView != null) {
            refreshData(false);
        }
    }

    /**
     * A successful init (retCode "0000" with a body) stores the support phone number and then
     * branches. An order id leads to payment or order recovery; no order finishes startup at once
     * and clears the order and fee state. The server config is requested after every success. A
     * failure retries itself on the shared backoff.
     */
    private void requestInit() {
        MobileApiProtocol.initRequest().setCallback(new ApiCallback<InitResponse>() {
            @Override
            public void onResult(String url, InitResponse result, ResponseStatus status) {
                // retCode is dereferenced directly here, so this check expects a non-null retCode
                // whenever result is non-null.
                if (result != null && result.retCode.equals("0000") && result.body != null) {
                    // Close the network error dialog.
                    dismissNetworkError();

                    AppConfig2.setCustomTel(result.body.customTel);

                    if (!TextUtils.isEmpty(result.body.orderId)) {
                        // Initialize the retry backoff.
                        retryBackoff = new BackoffTimer();

                        // Got the order, load the info.
                        if (result.body.orderStatus == 1) {
                            // orderStatus 1 goes to payment recovery; any other status loads the
                            // order itself. Both retry until they succeed.
                            checkPayment(result.body.orderId);
                        } else {
                            loadOrder(result.body.orderId);
                        }
                    } else {
                        // With no order to recover, startup is finished and the pending login
                        // refresh is cleared.
                        initStep = 2;
                        LoginActivity.needRefresh = false;
                        currentOrder = null;
                        feeInfo = null;
                    }

                    // Request server config.
                    requestServerConfig();
                } else {
                    // The error dialog appears only when the device is offline; the retry below is
                    // scheduled either way.
                    if (!NetworkUtil.isConnected()) {
                        showNetworkError();
                    }

                    // Retry task.
                    retryTask = new Runnable() {
                        @Override
                        public void run() {
                            requestInit();
                        }
                    };
                    UiHandler.removeCallbacks(retryTask);
                    // The delay comes from retryBackoff, which is shared with the checkPayment and
                    // loadOrder retries.
                    UiHandler.postDelayed(retryTask, retryBackoff.nextDelay());
                }
            }
        }).execute(viewFinder);
    }

    /**
     * Each server URL in AppConfig2 is replaced only when the response gives a non-empty value; a
     * failed request leaves all of them unchanged and is not retried.
     */
    private void requestServerConfig() {
        ConfigApi.getServerConfig().setCallback(new ApiCallback<ServerConfigResponse>() {
            @Override
            public void onResult(String url, ServerConfigResponse result, ResponseStatus status) {
                if (result != null && result.retCode.equals("0000")
                        && result.body != null) {
                    // Mobile API.
                    if (!TextUtils.isEmpty(result.body.mobileServerURL)) {
                        // This changes the global mobile API base used by later requests.
                        AppConfig2.serverUrl = result.body.mobileServerURL;
                    }

                    // Payment API.
                    if (!TextUtils.isEmpty(result.body.paymentServerURL)) {
                        AppConfig2.payServer = result.body.paymentServerURL;
                    }

                    // Image API.
                    if (!TextUtils.isEmpty(result.body.imageServerURL)) {
                        AppConfig2.imageServerUrl = result.body.imageServerURL;
                    }
                }
            }
        }).execute(viewFinder);
    }

    /**
     * Fetches the fee for an unpaid order. A usable answer needs a non-error response with a
     * non-null totalMoney; it finishes startup and opens PayConfirmActivity. Anything else retries
     * the same order id on the shared backoff.
     */
    private void checkPayment(final String orderId) {
        MobileApiProtocol.rePaymentRequest(orderId).setCallback(
                new ApiCallback<ConfirmPayResponse>() {
                    @Override
                    public void onResult(String url, ConfirmPayResponse result, ResponseStatus status) {
                        boolean bDataOk = false;
                        // With false, no toast is shown. A null response, a null retCode or any
                        // code other than "0000" counts as an error.
                        if (isResponseError(result, false)) {
                            if (!NetworkUtil.isConnected()) {
                                showNetworkError();
                            }
                        } else {
                            // Close the network error dialog.
                            dismissNetworkError();

                            // The fee info is ok.
                            if (result != null && result.body != null && result.body.totalMoney != null) {
                                // Got it, will jump to PayConfirmActivity.
                                feeInfo = result.body;
                                // Marks success so the retry block below is skipped.
                                bDataOk = true;
                                initStep = 2;
                                LoginActivity.needRefresh = false;

                                // The fee info travels to the payment screen under the same
                                // "FeeInfo" key that handleIntent reads.
                                Intent intent = new Intent(MainActivity.this, PayConfirmActivity.class);
                                intent.putExtra("FeeInfo", feeInfo);
                                startActivity(intent);
                            }
                        }

                        // Failures and answers without a fee both lead here.
                        if (!bDataOk) {
                            // Retry task.
                            retryTask = new Runnable() {
                                @Override
                                public void run() {
                                    checkPayment(orderId);
                                }
                            };
                            UiHandler.removeCallbacks(retryTask);
                            UiHandler.postDelayed(retryTask, retryBackoff.nextDelay());
                        }
                    }
                }).execute(viewFinder);
    }

    /**
     * Loads an active order during startup. The order counts as valid only when vehicleId > 0;
     * then startup finishes and the map switches into order mode. Otherwise the request retries on
     * the shared backoff.
     */
    private void loadOrder(final String orderId) {
        MobileApiProtocol.getOrderRequest(orderId).setCallback(
            new ApiCallback<OrderResponse>() {
                @Override
                public void onResult(String url, OrderResponse result, ResponseStatus status) {
                    boolean bDataOk = false;
                    if (isResponseError(result, false)) {
                        if (!NetworkUtil.isConnected()) {
                            showNetworkError();
                        }
                    } else {
                        // Close the network error dialog.
                        dismissNetworkError();

                        // Load the order instance.
                        if (result != null && result.body != null && result.body.vehicleId > 0) {
                            // Assigned before updateMapMode, which reads currentOrder to decide
                            // the mode.
                            currentOrder = result.body;
                            bDataOk = true;
                            initStep = 2;

                            LoginActivity.needRefresh = false;

                            // Store the ssid.
                            currentOrder.doorSSID = result.body.doorSSID;

                            // Change map mode.
                            updateMapMode();
                        }
                    }

                    // An error, or a body without a positive vehicleId, schedules another attempt
                    // with the same order id.
                    if (!bDataOk) {
                        // Retry task.
                        retryTask = new Runnable() {
                            @Override
                            public void run() {
                                loadOrder(orderId);
                            }
                        };
                        UiHandler.removeCallbacks(retryTask);
                        UiHandler.postDelayed(retryTask, retryBackoff.nextDelay());
                    }
                }
            }).execute(viewFinder);
    }

    /**
     * Looks up the order when the user taps the go button or their own marker. Status "1" or "2"
     * opens the car-use screen. Any other status ends the order locally, refreshes parks and
     * explains the status in a dialog.
     */
    private void queryOrderStatus(String orderId) {
        final LoadingDialog2 loadingDialog = LoadingDialog2.show(this);
        MobileApiProtocol.getOrderRequest(orderId).setCallback(
                new ApiCallback<OrderResponse>() {
                    @Override
                    public void onResult(String url, OrderResponse result, ResponseStatus status) {
                        // The local loading dialog is cancelled before any branch, so it closes
                        // whatever the result.
                        loadingDialog.cancel();

                        if (isResponseError(result, false)) {
                            if (!NetworkUtil.isConnected()) {
                                showNetworkError();
                            }
                            // Code "2001" is handled by leaving order mode without a toast.
                            if (result != null && "2001".equals(result.retCode)) {
                                currentOrder = null;
                                if (mapController != null) {
                                    mapController.setOrderMode(false);
                                }
                            } else {
                                // Called again with toasts on, to show the server message or the
                                // error code.
                                isResponseError(result);
                            }
                        } else {
                            // Close the network error dialog.
                            dismissNetworkError();

                            // Load the order instance.
                            if (result != null && result.body != null) {
                                currentOrder = result.body;
                                // Statuses "1" and "2" keep the order active.
                                if (currentOrder.status.equals("1") || currentOrder.status.equals("2")) {
                                    // 正常状态进入订单界面.
                                    initStep = 2;
                                    currentOrder.doorSSID = result.body.doorSSID;
                                    // Request code 2 is the one onActivityResult handles to pick
                                    // up the returned order.
                                    CarUseActivity.start(MainActivity.this, currentOrder, 2);
                                } else {
                                    // Both values are read before currentOrder is cleared on the
                                    // next line.
                                    String statusDesc = currentOrder.statusDesc;
                                    String orderStatus = currentOrder.orderStatus;
                                    currentOrder = null;
                                    if (mapController != null) {
                                        mapController.setOrderMode(false);
                                    }
                                    // refreshData runs after currentOrder is set to null, so the
                                    // fetch is no longer blocked by the order.
                                    refreshData(false);

                                    // Order is already being closed.
                                    orderStatusDialog = new CommonDialog(MainActivity.this);
                                    // Fallback text when the server gives no description. Empty
                                    // orderStatus gives "ended", "1" gives "cancelled", "3" gives
                                    // "closed", and anything else gives "completed". For example,
                                    // an empty statusDesc with orderStatus "3" shows the closed
                                    // message.
                                    if (TextUtils.isEmpty(statusDesc)) {
                                        if (TextUtils.isEmpty(orderStatus)) {
                                            statusDesc = "该订单已结束";
                                        } else {
                                            if (orderStatus.equals("1")) {
                                                statusDesc = "该订单已取消";
                                            } else if (orderStatus.equals("3")) {
                                                statusDesc = "该订单已关闭";
                                            } else {
                                                statusDesc = "该订单已完成";
                                            }
                                        }
                                    }
                                    orderStatusDialog.show(statusDesc, "知道了",
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    orderStatusDialog.dismiss();
                                                    orderStatusDialog = null;
                                                }
                                            });
                                }
                            } else if (result != null) {
                                // Reached when the code is "0000" but the body is null; the server
                                // message is shown, or the code in brackets if there is no
                                // message.
                                ToastUtil.show(Toast.LENGTH_SHORT, (result.retMsg != null) ? result.retMsg
                                        : "[" + result.retCode + "]服务器错误！");
                            } else {
                                ToastUtil.show(Toast.LENGTH_SHORT, "网络错误，请重试！");
                            }
                        }
                    }
                }).execute(viewFinder);
    }

    /**
     * Park selection from the map list never redraws the route.
     */
    public void selectPark(final long parkingId, final double latitude, final double longitude) {
        // Request park details.
        loadParkVehicles(parkingId, latitude, longitude, false);
    }

    // 根据车场ID获取车辆
    public void loadParkVehicles(final long parkingId, final double latitude,
        final double longitude, final boolean redrawRoute) {
       // The loading dialog appears only when the panel is closed; switching parks inside the open
       // panel shows the switch animation instead.
       if (!isCarSelectMode) {
           loadingDialog = LoadingDialog2.show(this);
       }
       // The park level comes from the global AppConfig2.parkLevel set by selectTab.
       MobileApiProtocol.vehiclesByParkingRequest(parkingId, AppConfig2.parkLevel)
               // 第一个参数为车场Id，第二个参数为车场等级
               .setCallback(
               new ApiCallback<VehicleLstResponse>() {
                   @Override
                   public void onResult(String url, VehicleLstResponse result, ResponseStatus status) {
                       // loadingDialog is a shared field, so this cancels whichever dialog is
                       // current and clears the field.
                       if (loadingDialog != null) {
                           loadingDialog.cancel();
                           loadingDialog = null;
                       }
                       if (result != null && result.retCode.equals("0000") && result.body != null) {
                           // Close the network error dialog.
                           dismissNetworkError();

                           // Store vehicle list.
                           setVehicleList(result.body, parkingId, latitude, longitude);

                           // A non-empty list opens the panel, now or after the animation, and
                           // updates the park's marker count.
                           if (vehicleList.vehicles != null && vehicleList.vehicles.size() > 0) {
                               // While the switch animation still plays, the panel opens at the
                               // end of the current pass through pendingReveal and
                               // switchAnimEndTask.
                               if (!isSwitchAnimRunning()) {
                                   // Switch animation is not playing.
                                   stopSwitchAnimation();

                                   // Show the car select view.
                                   showCarSelectView();

                                   // Redraw route.
                                   if (redrawRoute && mapController != null) {
                                       // routeToIdx uses selectedPoiIndex, which the go button and
                                       // the fetch callback set to 0 before calling.
                                       mapController.routeToIdx(
                                               selectedPoiIndex,
                                               0);
                                   }
                               } else {
                                   // Switch animation is running.
                                   // Pending the event to the end of the animation.
                                   pendingReveal = true;
                               }

                               // 如果没有可用车辆则隐藏收车按钮
                               if (vehicleList.vehicles != null
                                       && vehicleList.vehicles.size() > 0) {
                                   viewFinder.id(R.id.btn_relay_nearcars).visible();
                               } else {
                                   viewFinder.id(R.id.btn_relay_nearcars).gone();
                               }

                               // Update marker count.
                               updateMarkerCount(parkingId,
                                       vehicleList.vehicles != null ? vehicleList.vehicles.size() : 0);
                           } else {
                               // An empty park replaces any open no-vehicles dialog, closes the
                               // panel at once if it is open, and sets the park's marker count to
                               // 0.
                               if (nearbyDialog != null) {
                                   nearbyDialog.dismiss();
                                   nearbyDialog = null;
                               }
                               nearbyDialog = new CommonDialog(MainActivity.this);
                               nearbyDialog.show("附近没有可用车辆", null, null, "取消", new OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       nearbyDialog.dismiss();
                                       nearbyDialog = null;
                                   }
                               });
                               if (isCarSelectMode) {
                                   // Hide the bottom hidden view directly.
                                   hideCarSelect(true);
                               }

                               // Update marker count.
                               updateMarkerCount(parkingId, 0);
                           }
                       } else {
                           // On failure the switch animation is stopped so the panel does not stay
                           // in the "switching" state.
                           if (isSwitchAnimRunning()) {
                               stopSwitchAnimation();
                           }
                           if (!NetworkUtil.isConnected()) {
                               showNetworkError();
                           }
                           if (result != null) {
                               ToastUtil.show(Toast.LENGTH_SHORT, (result.retMsg != null) ? result.retMsg
                                       : "[" + result.retCode + "]服务器错误！");
                           } else {
                               ToastUtil.show(Toast.LENGTH_SHORT, "网络错误，请重试！");
                           }
                       }
                   }
               }).execute(viewFinder);
    }

    /**
     * Works only while the panel is open. It writes the fresh count into the matching cached park
     * and its route marker when it differs from either one. Example: park 42 is cached with 3
     * vehicles and the server now returns 1, so both the cache and the marker become 1.
     */
    private void updateMarkerCount(long parkingId, int vehicleCount) {
        // Update marker count.
        if (poiList != null && poiList.size() != 0 && isCarSelectMode) {
            for (int idx = 0; idx < poiList.size(); ++idx) {
                PoiInfo poi = poiList.get(idx);
                if (parkingId == poi.parkingId
                        && (vehicleCount != poi.vehicleCount
                        || vehicleCount != mapController.getRouteCarNumber(idx))) {
                    poi.vehicleCount = vehicleCount;
                    mapController.updateRouteCar(idx, 0, vehicleCount);
                }
            }
        }
    }

    /**
     * A quiet refresh at the global level that does not open a park afterwards; requestLoc is
     * passed on as requestDialog.
     */
    private boolean refreshData(boolean requestLoc) {
        return fetchNearbyParks(requestLoc, 0, false);
    }

    /**
     * The checks run in this order: visible, panel closed (otherwise the refresh is deferred),
     * located, startup finished with no order (otherwise only redraw), and no request in flight.
     * requestDialog marks a user action that gets a loading dialog and toasts. A level above 0
     * overrides the global one, and doGo opens the nearest park after loading. Returns true only
     * when a request was sent.
     */
    private boolean fetchNearbyParks(final boolean requestDialog, final int level, final boolean doGo) {
        Log.d(logTag, "getData(" + requestDialog + ", " + level + ") isMainVisible=" + isMainVisible
                + " isCarSelState=" + isCarSelectMode);
        if (!isMainVisible){
            Log.w(logTag, "getData isMainVisible is false, ignore!!!");
            return false;
        }
        // The refresh is not lost: hideCarSelect runs it when the panel closes.
        if (isCarSelectMode) {
            // Delay the refresh to the time of hidden time.
            // It will be triggered by hideCarSelect().
            pendingDataRefresh = true;
            return false;
        }
        pendingDataRefresh = false;

        // (0,0) stands for "no location fix yet"; a null controller is treated the same way.
        LatLng mLoc;
        if (mapController != null) {
            mLoc = mapController.getMyLatLng();
        } else {
            mLoc = new LatLng(0, 0);
        }

        // Disable refresh when locating is not ready.
        if (mLoc.latitude == 0 && mLoc.longitude == 0) {
            if (requestDialog) {
                ToastUtil.show(Toast.LENGTH_SHORT, "未获取到当前位置，请稍候！");
            }
            return false;
        }

        // During startup or an active order, no parks are fetched; the cached ones are only
        // redrawn in the current map mode.
        if (initStep != 2 || currentOrder != null) {
            Log.d(logTag, "getData(" + requestDialog + ", " + level + ") initStep=" + initStep
                    + " mOrderInfo=" + currentOrder);
            updateMapMode();
            mapController.showParks(poiList);
            return false;
        }

        // Only one park request runs at a time. Overlapping calls are dropped, with a toast only
        // when the user started them.
        if (parkRequest != null && !parkRequest.isDone()) {
            if (requestDialog) {
                ToastUtil.show(Toast.LENGTH_SHORT, "系统繁忙，请稍候！");
            }
            return false;
        }

        // Cache last action time for tasks.
        lastActionTime = System.currentTimeMillis();

        // The dialog is stored in the shared field and cancelled in the callback only when
        // requestDialog is true.
        if (requestDialog) {
            loadingDialog = LoadingDialog2.show(this);
        }
        // Example: the level 3 button gives level 3, while a refresh with level 0 uses
        // AppConfig2.parkLevel.
        parkRequest = MobileApiProtocol.nearbyParkingRequest(mLoc.latitude, mLoc.longitude,
                (level > 0) ? level : AppConfig2.parkLevel).setCallback(new ApiCallback<ParkLstResponse>() {
            @Override
            public void onResult(String url, ParkLstResponse result, ResponseStatus status) {
                if (requestDialog) {
                    loadingDialog.cancel();
                }
                if (result != null && result.retCode.equals("0000") && result.body != null) {
                    // Close the network error dialog.
                    dismissNetworkError();

                    // Select the specified park level.
                    selectTab((level > 0) ? level : AppConfig2.parkLevel);

                    // The share card shows only when the response has a share order; otherwise its
                    // layout is hidden.
                    shareOrder = result.body.shareOrder;
                    if (shareOrder != null) {
                        // Show share content.
                        showShareCard(shareOrder);
                    } else {
                        // Hide share button.
                        viewFinder.id(R.id.layout_main_share).gone();
                    }
                    // The cached park list is replaced by the server's list, which may be null or
                    // empty.
                    poiList = result.body.pois;
                    // With no vehicles anywhere, the distance shown is cleared with -1 and the
                    // dialogs below explain why.
                    if (getTotalVehicleCount() <= 0) {
                        mapController.showDistance(-1L, initStep == 2 && currentOrder != null);

                        // The simple dialog appears once the favourite prompt has been shown, or
                        // when parks exist but are empty. The favourite-address prompt appears
                        // only the first time no parks come back at all. Example: an empty list,
                        // the flag still false and a quiet refresh show nothing and leave the flag
                        // false.
                        if (noNearbyNotified || (poiList != null && poiList.size() > 0)) {
                            if (requestDialog) {
                                if (nearbyDialog != null) {
                                    nearbyDialog.dismiss();
                                    nearbyDialog = null;
                                }
                                nearbyDialog = new CommonDialog(MainActivity.this);
                                nearbyDialog.show("附近没有可用网点车辆。",
                                        null, null, "搜索接力用车", new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        nearbyDialog.dismiss();
                                        nearbyDialog = null;

                                        // Search nearby by myself.
                                        searchNearVehicles();
                                    }
                                });
                            }

                            // The go button stays visible so the user can retry.
                            viewFinder.id(R.id.btn_main_go).visible();

                            // Update all the markers.
                            mapController.showParks(poiList);
                            // Returns early because the markers were just drawn, skipping the
                            // showParks call at the end.
                            return;
                        } else {
                            // Only a user-initiated fetch sets the flag, so a quiet refresh never
                            // uses up the one-time prompt.
                            if (requestDialog) {
                                // Try to notify user to favorite the address.
                                noNearbyNotified = true;

                                // Show the favorite address notice dialog.
                                if (nearbyDialog != null) {
                                    nearbyDialog.dismiss();
                                    nearbyDialog = null;
                                }
                                nearbyDialog = new CommonDialog(MainActivity.this);
                                nearbyDialog.show("附近没有可用网点车辆。", "",
                                        "您可以设置常用地址，及时获即时提醒。",
                                        null,
                                        "搜索接力用车",
                                        "设置常用地址",
                                        null,
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                nearbyDialog.dismiss();
                                                nearbyDialog = null;

                                                // Search nearby by myself.
                                                searchNearVehicles();
                                            }
                                        },
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                nearbyDialog.dismiss();
                                                nearbyDialog = null;

                                                // Open the favorite page.
                                                startActivity(new Intent(MainActivity.this,
                                                        MyFavAddressManagerActivity.class));
                                            }
                                        });
                            }
                        }
                    } else {
                        // Nearby dialog may be opened, close it when has data.
                        if (nearbyDialog != null) {
                            // Vehicles exist now, so a leftover no-vehicles dialog is closed.
                            nearbyDialog.dismiss();
                            nearbyDialog = null;
                        }

                        // Pick up the nearest park when requested.
                        if (doGo) {
                            // Requested by the go button: the first park is selected and loaded
                            // with its route redrawn.
                            selectedPoiIndex = 0;
                            PoiInfo poi = poiList.get(selectedPoiIndex);
                            loadParkVehicles(poi.parkingId, poi.latitude, poi.longitude, true);
                        }

                        viewFinder.id(R.id.btn_main_go).visible();
                        long distance;
                        // The distance of the selected park is shown when its index is within
                        // 1..size-1; otherwise the first park's distance is used. Example:
                        // selectedPoiIndex -1 or 0 reads poiList.get(0).
                        if (selectedPoiIndex > 0 && selectedPoiIndex < poiList.size()) {
                            distance = poiList.get(selectedPoiIndex).distance;
                        } else {
                            // 默认选中最近的车场
                            distance = poiList.get(0).distance;
                        }
                        mapController.showDistance(distance, initStep == 2 && currentOrder != null);
                    }
                    // The markers are redrawn with the new list after every successful response
                    // except the early return above.
                    mapController.showParks(poiList);
                } else {
                    // Being offline shows the reload dialog; other failures show a toast only for
                    // user-initiated fetches.
                    if (!NetworkUtil.isConnected()) {
                        showNetworkError();
                    } else if (requestDialog) {
                        if (result != null) {
                            ToastUtil.show(Toast.LENGTH_SHORT, (result.retMsg != null) ? result.retMsg
                                    : "[" + result.retCode + "]服务器错误！");
                        } else {
                            ToastUtil.show(Toast.LENGTH_SHORT, "网络错误，请重试！");
                        }
                    }
                }
            }
        });
        // parkRequest is assigned before execute, so the isDone check in later calls sees this
        // request.
        parkRequest.execute(viewFinder);

        return true;
    }

    /**
     * Searches for relay vehicles around the user's own location rather than inside a park, at the
     * global level.
     */
    public boolean searchNearVehicles() {
        return searchVehiclesAtLevel(0);
    }

    /**
     * Refused outright while the panel is open; nothing is deferred. The location and order checks
     * match fetchNearbyParks, but this search always shows a loading dialog and toasts.
     */
    private boolean searchVehiclesAtLevel(int level) {
        if (isCarSelectMode) {
            return false;
        }
        LatLng mLoc;
        if (mapController != null) {
            mLoc = mapController.getMyLatLng();
        } else {
            mLoc = new LatLng(0, 0);
        }
        // Disable refresh when locating is not ready.
        if (mLoc.latitude == 0 && mLoc.longitude == 0) {
            ToastUtil.show(Toast.LENGTH_SHORT, "未获取到当前位置，请稍候！");
            return false;
        }

        if (initStep != 2 || currentOrder != null) {
            Log.d(logTag, "nearVehicles(" + level + ") initStep=" + initStep + " mOrderInfo="
                    + currentOrder);
            updateMapMode();
            if (mapController != null) {
                mapController.showParks(poiList);
            }
            return false;
        }

        // Cache last action time for tasks.
        lastActionTime = System.currentTimeMillis();

        loadingDialog = LoadingDialog2.show(this, "搜索接力用车");

        // The location is captured once and used for the request, for the origin stored in the
        // list and for the start of the walking route.
        final LatLng off = mLoc;
        MobileAccountProtocol.nearVehiclesRequest(off.latitude, off.longitude, (level > 0) ? level : AppConfig2.parkLevel)
                .setCallback(new ApiCallback<VehicleLstResponse>() {
                    @Override
                    public void onResult(String url, VehicleLstResponse result, ResponseStatus status) {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                            loadingDialog = null;
                        }
                        if (result != null && result.retCode.equals("0000") && result.body != null) {
                            // Close the network error dialog.
                            dismissNetworkError();

                            // Store vehicle list.
                            final long nNearVehicles = -1; // 网点车场VID
                            // parkingId -1 marks this as a relay list. showCarSelectView,
                            // updateArrowButtons, updateRelayItems, showRelayIcon and
                            // updateRelayMarker all branch on parkingId <= 0.
                            setVehicleList(result.body, nNearVehicles, off.latitude, off.longitude);
                            if (vehicleList != null && vehicleList.vehicles != null
                                    && vehicleList.vehicles.size() > 0) {
                                // As with park vehicles, the reveal waits for the end of any
                                // running switch animation.
                                if (!isSwitchAnimRunning()) {
                                    // Switch animation is not playing.
                                    stopSwitchAnimation();

                                    // Show the car select view.
                                    showCarSelectView();

                                    // Redraw route.
                                    LatLng end = new LatLng(vehicleList.vehicles
                                            .get(0).latitude,
                                            vehicleList.vehicles.get(0).longitude);
                                    // A walking route is drawn from the user to the first vehicle
                                    // in the returned list.
                                    LatLng start = new LatLng(off.latitude, off.longitude);
                                    mapController.walkingRoute(start, end);
                                } else {
                                    // Switch animation is running.
                                    // Pending the event to the end of the
                                    // animation.
                                    pendingReveal = true;
                                }
                            } else {
                                // An empty relay result shows a dialog and closes the panel if it
                                // is open.
                                if (nearbyDialog != null) {
                                    nearbyDialog.dismiss();
                                    nearbyDialog = null;
                                }
                                nearbyDialog = new CommonDialog(MainActivity.this);
                                nearbyDialog.show("附近没有网点外车辆", null, null, "好", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        nearbyDialog.dismiss();
                                        nearbyDialog = null;
                                    }
                                });
                                if (isCarSelectMode) {
                                    // Hide the bottom hidden view directly.
                                    hideCarSelect(true);
                                }
                            }
                        } else {
                            if (!NetworkUtil.isConnected()) {
                                showNetworkError();
                            }
                            if (result != null) {
                                ToastUtil.show(Toast.LENGTH_SHORT, (result.retMsg != null) ? result.retMsg
                                        : "[" + result.retCode + "]服务器错误！");
                            } else {
                                ToastUtil.show(Toast.LENGTH_SHORT, "网络错误，请重试！");
                            }
                        }
                    }
                }).execute(viewFinder);

        return true;
    }

    /**
     * On an error, the request retries itself on adRetryBackoff. On success it stores the ad and
     * pops up the overlay unless the ad bubble is already visible; a response without an ad hides
     * the overlay. The return value is always true and says nothing about the outcome.
     */
    private boolean loadAds() {
        // Send the advertisement request.
        MobileAccountProtocol.advertisementRequest().setCallback(
                new ApiCallback<AdResponse>() {
                    @Override
                    public void onResult(String url, AdResponse result, ResponseStatus status) {
                        if (isResponseError(result, false)) {
                            // Launch backoff retry task.
                            if (adRetryBackoff == null) {
                                adRetryBackoff = new BackoffTimer();
                            }
                            adRetryTask = new Runnable() {
                                @Override
                                public void run() {
                                    loadAds();
                                }
                            };
                            UiHandler.removeCallbacks(adRetryTask);
                            UiHandler.postDelayed(adRetryTask, adRetryBackoff.nextDelay());
                        } else {
                            if (result != null && result.retCode.equals("0000")
                                    && result.body != null) {
                                // Process the advertisement.
                                if (result.body.advertisement != null) {
                                    advertisement = result.body.advertisement;
                                    // Show the advertisement if necessary.
                                    if (viewFinder.id(R.id.layout_main_userinfo).getView().getVisibility() != View.VISIBLE) {
                                        showAd();
                                    }
                                } else {
                                    // An empty ad slot hides both the overlay and the bubble,
                                    // because hideAd sees a null advertisement.
                                    hideAd();
                                }
                            }
                        }
                    }
                }).execute(viewFinder);

        return true;
    }

    /**
     * Used by other screens or components to close the panel with its slide-out animation.
     */
    public void closeCarSelect() {
        if (isCarSelectMode) {
            hideCarSelect(true);
        }
    }

    /**
     * Handles the side-menu rows bound in bindClickListeners; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_my_user_info:
                intent = new Intent(MainActivity.this, MyUserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_record:
                intent = new Intent(MainActivity.this, MyUseCarRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_driving_license:
                intent = new Intent(MainActivity.this, MyDriveLicenseManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_recommend:
                intent = new Intent(MainActivity.this, MyRecommendFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_use_guide:
                // The guide page URL gets the current city name appended as a "city" query
                // parameter.
                AdActivity.start(this, ApiUrls.guideUrl() + "?city="
                        + AppConfig2.cityName, "使用指南");
                break;
            case R.id.layout_my_wallet:
                startActivity(new Intent(MainActivity.this, MyWalletActivity.class));
                break;
            case R.id.layout_my_settings:
                startActivity(new Intent(MainActivity.this, SetupActivity.class));
                break;
        }
    }

    /**
     * Opening shows the cached user info at once and then refreshes it from the server; closing
     * only animates the panel shut.
     */
    public void toggleSlidingLayer() {
        // Process the click.
        if (!slidingLayer.isOpened()) {
            // Show the cached user information.
            showUserInfo(AppConfig2.userInfo);

            // Refresh the user information.
            loadUserInfo();

            // Open the panel.
            slidingLayer.openLayer(true);
        } else {
            // Close the panel.
            slidingLayer.closeLayer(true);
        }
    }

    /**
     * On success the user info is saved globally and the panel redrawn. Failures only raise the
     * offline dialog and are not retried.
     */
    private void loadUserInfo() {
        MobileApiProtocol.userInfoRequest().setCallback(
                new ApiCallback<UserInfoResponse>() {
                    @Override
                    public void onResult(String url, UserInfoResponse result, ResponseStatus status) {
                        if (result != null && result.retCode.equals("0000") && result.body != null) {
                            // Close the network error dialog.
                            dismissNetworkError();

                            AppConfig2.setUserInfo(result.body);
                            showUserInfo(result.body);
                        } else {
                            if (!NetworkUtil.isConnected()) {
                                showNetworkError();
                            }
                        }
                    }
                }).execute(viewFinder);
    }

    /**
     * A null user leaves the panel unchanged. Without a photo the default portrait is shown. The
     * phone number is always displayed through PhoneMasker.
     */
    private void showUserInfo(UserInfo user) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.photo)) {
                String strUrl = ImageUrlBuilder.build(10, false,
                        user.photo);
                ImageLoader3.display(viewFinder.id(R.id.user_head),
                        strUrl, headImageOptions);
            } else {
                viewFinder.id(R.id.user_head).image(R.drawable.man_head_portrait);
            }
            viewFinder.id(R.id.user_phone).text(PhoneMasker.mask(user.mobileNo, 3, 6, true));
        }
    }

    /**
     * The toast-showing form, used where the caller wants the user told about the error.
     */
    public static boolean isResponseError(Response response) {
        return isResponseError(response, true);
    }

    /**
     * Returns true for a null response or a null retCode, with a toast that depends on
     * connectivity, and for any code other than "0000", with the server message or the code.
     * Example: retCode "2001" with an empty retMsg shows the code in brackets. A "0000" response
     * with a null body still counts as no error.
     */
    public static boolean isResponseError(Response response, boolean showToast) {
        boolean bResult = false;
        if (response == null || response.retCode == null) {
            bResult = true;
            if (!NetworkUtil.isConnected()) {
                if (showToast) {
                    ToastUtil.show(Toast.LENGTH_SHORT, "无网络连接");
                }
            } else {
                if (showToast) {
                    ToastUtil.show(Toast.LENGTH_SHORT, "网络错误，请重试！");
                }
            }
        } else if (response.retCode != null && !response.retCode.equals("0000")) {
            bResult = true;
            if (showToast) {
                ToastUtil.show(Toast.LENGTH_SHORT, !TextUtils.isEmpty(response.retMsg) ? response.retMsg
                        : "网络错误码[" + response.retCode + "]");
            }
        }
        return bResult;
    }

    // 返回键事件处理
    @Override
    public void onBackPressed() {
        // Back first closes the car panel, then the side menu; otherwise two presses within one
        // second exit the app. Example: a press at t=0 shows the toast, a press at t=800 ms exits,
        // and a press at t=1500 ms shows the toast again.
        if (isCarSelectMode) {
            hideCarSelect(true);
            return;
        }
        if (slidingLayer.isOpened()) {
            toggleSlidingLayer();
        } else {
            long ts = System.currentTimeMillis();
            // The window starts from the previous press that showed the toast.
            if (ts - lastBackPressTime > 1000) {
                Toast.makeText(MainActivity.this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                InitActivity.exitApp(this);
            }
        }
    }

    /**
     * Only logged; login results reach the screen through LoginActivity.needRefresh in onResume.
     */
    public void onEventMainThread(LoginFinishedEvent event) {
        Log.d(logTag, "onEventMainThread " + event);
    }

    /**
     * Selection waits for the next pre-draw so the list is laid out first. The listener removes
     * itself after one use, and returning false cancels that one drawing pass so it can be redone
     * with the new selection.
     */
    public void onEventMainThread(final RelayMarkerClick event) {
        final ViewTreeObserver observer = relayList.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                relayList.setSelection(event.vId);
                relayIndicator.setPageSelected(event.vId);
                observer.removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Logging out closes the map screen.
     */
    public void onEventMainThread(LoginOutEvent event) {
        Log.d(logTag, "onEventMainThread " + event);

        finish();
    }

    /**
     * Repeated re-auth events within 2 s are dropped, so only one login screen opens. The saved
     * phone number is passed in, or an empty string when no user is cached.
     */
    public void onEventMainThread(final NeedReauthEvent event) {
        Log.d(logTag, "onEventMainThread " + event);

        long ts = System.currentTimeMillis();
        if (ts - lastReauthTime >= 2000) {
            lastReauthTime = ts;
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("phone", (AppConfig2.userInfo != null) ? AppConfig2.userInfo.mobileNo : "");
            startActivity(intent);
        } else {
            Log.e(logTag, "onEventMainThread NeedReauthEvent ignore!");
        }
    }

    /**
     * Each location change sends a quiet park fetch, which still has to pass all of
     * fetchNearbyParks' checks.
     */
    public void onEventMainThread(LocationChangeEvent event) {
        Log.d(logTag, "onEventMainThread " + event);

        if (mapController != null) {
            fetchNearbyParks(false, 0, false);
        }
    }

    /**
     * Reconnecting always closes the error dialog, but reruns startup only if it never began
     * (initStep 0).
     */
    public void onEventMainThread(NetConnectedEvent event) {
        Log.d(logTag, "onEventMainThread " + event);

        dismissNetworkError();

        if (initStep <= 0) {
            decideStartStep();
        }
    }

    /**
     * Time of the last accepted park switch, used for the 2-second throttle below.
     */
    private long lastSwitchTime = 0;
    /**
     * Park switches come from edge swipes in the vehicle list. Each accepted one selects the
     * park's marker and starts the switching animation.
     */
    public void onEventMainThread(SwitchParkEvent event) {
        Log.d(logTag, "onEventMainThread " + event + " idx=" + event.idx);
        if (event.idx >= 0 && mapController != null) {

            long nowTime;
            // Example: a switch accepted at t=0 makes a request at 1500 ms get ignored, while one
            // at 2100 ms is accepted.
            if ((nowTime = System.currentTimeMillis()) - lastSwitchTime >= 2000) {
                lastSwitchTime = nowTime;
                // Select the marker.
                mapController.selectMarker(event.idx);
                // Show the parking info.
                showSwitchingPark(event.idx);
            }
        }
    }

    /**
     * Index into poiList of the chosen park; -1 until one is chosen. Several readers treat values
     * at or below 0 as the first park.
     */
    private int selectedPoiIndex = -1;

    private int getSelectedIndex() {
        return selectedPoiIndex;
    }

    /**
     * Returns 0 when no park list is loaded.
     */
    private int getPoiCount() {
        return poiList!=null ? poiList.size() : 0;
    }

    /**
     * Handles a park chosen from the nearby list, but only when there is no active order. It
     * updates the distance shown and, on a real click, loads that park's vehicles.
     */
    public void onEventMainThread(final AroundCarsSelEvent event) {// 附近车列表项被点击通知
        Log.d(logTag, "onEventMainThread " + event + " bClicked=" + event.bClicked
                + " mLastSelIdx=" + selectedPoiIndex + "-->" + event.index);

        if (initStep != 2 || currentOrder == null) {
            // Within 1500 ms of the last clicked selection, and while the switch animation runs,
            // further selections are ignored.
            if (System.currentTimeMillis() - lastSelectTime < 1500 && isSwitchAnimRunning()) {
                Log.i(logTag, "isSwichParkAnimPlaying");
                return;
            }
            // An index beyond the cached list is rejected before any state changes.
            if (poiList == null || poiList.size() <= event.index) {
                Log.e(logTag, "Err:车列表出错！");
                return;
            }
            selectedPoiIndex = event.index;
            long distance;
            // An index at or below 0 reads the first park.
            if (selectedPoiIndex>0) {
                distance = poiList.get(selectedPoiIndex).distance;
            }else {
                distance = poiList.get(0).distance;
            }
            if (mapController != null) {
                mapController.showDistance(distance, initStep == 2 && currentOrder != null);
            }
            if (event.bClicked) {
                lastSelectTime = System.currentTimeMillis();
                if (poiList == null || poiList.size() == 0) {
                    ToastUtil.show(Toast.LENGTH_SHORT, "未找到附近车辆信息，请稍侯！");
                    refreshData(false);
                    return;
                }
                // The park chosen by index, with the first park used for 0 or below; its id and
                // coordinates feed selectPark.
                long dest;
                PoiInfo poi;
                if (selectedPoiIndex>0) {
                    poi = poiList.get(selectedPoiIndex);
                    dest = poi.parkingId;
                } else {
                    poi = poiList.get(0);
                    dest = poi.parkingId;
                }
                // 选中车场，拉取车列表
                selectPark(dest, poi.latitude, poi.longitude);
            }
        }
    }

    /**
     * Mutates the response body itself, tagging it with the park id (or -1 for relay) and the
     * origin coordinates that later route and view code reads.
     */
    private void setVehicleList(VehicleLst body, long parkId, double lat, double lon) {
        vehicleList = body;
        vehicleList.parkingId = parkId;
        vehicleList.latitude = lat;
        vehicleList.longitude = lon;
    }

    /**
     * Tapping the user's own marker during an order checks its status, like the go button does.
     */
    public void onEventMainThread(MyLocMarkerClickEvent event) {// 蓝点车被点击的响应处理
        Log.d(logTag, "onEventMainThread " + event);
        if (initStep == 2 && currentOrder != null) {
            // Query order status.
            queryOrderStatus(currentOrder.orderId);
        }
    }

    // 界面启动响应
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results count, and request code 3 (the GPS settings) is skipped. For
        // request 2 from CarUseActivity, a returned order replaces the current one and clears the
        // park markers in order mode; a missing intent or order ends the order.
        if (resultCode == RESULT_OK && requestCode !=3) {
            switch (requestCode) {
                case 2: // 刷新用户车辆信息状态
                    if (data != null) {
                        OrderInfo orderInfo = (OrderInfo) data.getSerializableExtra("OrderInfo");
                        if (orderInfo != null) {
                            currentOrder = orderInfo;
                            updateMapMode();
                            // With an order active, showParks(null) clears the park markers.
                            if (initStep == 2 && currentOrder != null && mapController != null) {
                                mapController.showParks(null);
                            }
                        } else {
                            currentOrder = null;
                            updateMapMode();
                        }
                    } else {
                        currentOrder = null;
                        updateMapMode();
                    }
                    break;
            }
        }
    }

    /**
     * Relay lists hide both arrows. For park lists, the selected index is clamped into range, the
     * left arrow is hidden on the first park and the right arrow on the last. Example: 3 parks
     * with index 2 give a visible left arrow and a hidden right one; 0 parks hide both, because 0
     * >= -1.
     */
    private void updateArrowButtons() {
        if (vehicleList != null && vehicleList.parkingId <= 0) {
            // No buttons.
            viewFinder.id(R.id.btn_arrow_left).gone();
            viewFinder.id(R.id.btn_arrow_right).gone();
        } else {
            // Normal buttons.
            selectedIndex = getSelectedIndex();
            poiCount = getPoiCount();
            if (selectedIndex < 0 || selectedIndex >= poiCount) {
                selectedIndex = 0;
            }
            if (poiCount == 0 || selectedIndex == 0) {
                viewFinder.id(R.id.btn_arrow_left).gone();
            } else {
                viewFinder.id(R.id.btn_arrow_left).visible();
            }
            if (selectedIndex >= (poiCount - 1)) {
                viewFinder.id(R.id.btn_arrow_right).gone();
            } else {
                viewFinder.id(R.id.btn_arrow_right).visible();
            }
        }
    }

    /**
     * Hides the list and shows the "switching park" overlay, then plays the frame animation once
     * and schedules switchAnimEndTask for the end of the pass.
     */
    private void showSwitchingPark(int idx) {
        viewFinder.id(R.id.relay_list).invisible();
        viewFinder.id(R.id.selcars_arrow_right).invisible();
        viewFinder.id(R.id.btn_relay_nearcars).invisible();
        viewFinder.id(R.id.isSwitchPark).visible();
        viewFinder.id(R.id.tv_getLocationView).text("切换车场中");
        viewFinder.id(R.id.switchpark_anim_view).image(R.drawable.switchpark_anims);
        // The image resource must be an animation-list drawable for this cast to work.
        switchAnimation = (AnimationDrawable) viewFinder.id(R.id.switchpark_anim_view).getImageView().getDrawable();
        // One-shot means each pass stops on the last frame; the end task decides whether to replay
        // it.
        switchAnimation.setOneShot(true); // true:只播放一次
        switchAnimation.start();

        switchAnimDuration = 0;
        for (int i = 0; i < switchAnimation.getNumberOfFrames(); ++i) {
            switchAnimDuration += switchAnimation.getDuration(i);
        }

        // Bump up animation time.
        switchAnimDuration += 20;

        // The delay is the sum of all frame durations plus 20 ms. Example: 10 frames of 80 ms give
        // 820 ms.
        UiHandler.postDelayed(switchAnimEndTask, switchAnimDuration);
    }

    /**
     * The list views are restored only if the animation was running. The end task is removed and
     * the overlay hidden in every case, and nulling the drawable makes isSwitchAnimRunning return
     * false.
     */
    private void stopSwitchAnimation() {
        if (switchAnimation != null && switchAnimation.isRunning()) {
            viewFinder.id(R.id.relay_list).visible();
            viewFinder.id(R.id.selcars_arrow_right).visible();
            if (vehicleList != null && vehicleList.vehicles != null
                    && vehicleList.vehicles.size() > 0) {
                viewFinder.id(R.id.btn_relay_nearcars).visible();
            } else {
                viewFinder.id(R.id.btn_relay_nearcars).gone();
            }
            switchAnimation.stop();
            switchAnimation = null;
        }

        UiHandler.removeCallbacks(switchAnimEndTask);
        viewFinder.id(R.id.isSwitchPark).gone();
    }

    private boolean isSwitchAnimRunning() {
        return (switchAnimation != null && switchAnimation.isRunning());
    }

    // Show car select control view.
    public void showCarSelectView() {
        // The list items are refreshed on every call, but the slide-in animation and the layout
        // changes happen only when the panel was closed.
        updateRelayItems();
        if (!isCarSelectMode) {
            // Set before the animation finishes, so park refreshes are deferred from this moment
            // on.
            isCarSelectMode = true;

            // Hide the share button.
            viewFinder.id(R.id.layout_main_share).gone();

            // Animation to show the select panel.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_car_select);
            // The layout changes wait for the animation to end so the map does not jump while the
            // panel slides in.
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Place the map above the select panel.
                    LayoutParams lp = (LayoutParams) mapView
                            .getLayoutParams();
                    // Placing the map above the panel shrinks it to the visible area.
                    lp.addRule(RelativeLayout.ABOVE, R.id.car_select_layout);
                    mapView.setLayoutParams(lp);

                    // Show switch button.
                    if (vehicleList != null && vehicleList.vehicles != null
                            && vehicleList.vehicles.size() > 0) {
                        viewFinder.id(R.id.btn_relay_nearcars).visible();
                    } else {
                        viewFinder.id(R.id.btn_relay_nearcars).gone();
                    }

                    // Adjust the location button position.
                    View locBtn = viewFinder.id(R.id.bmap_controls_view).getView();
                    LayoutParams lp1 = (LayoutParams) locBtn
                            .getLayoutParams();
                    // Moves the map controls up to 370 dp while the panel is open; hideCarSelect
                    // puts them back at 156 dp.
                    lp1.setMargins(0, 0, 0, (int) DensityUtil.dp2px(370));
                    locBtn.setLayoutParams(lp1);
                }
            });
            // The same animation object is also started on the relay button below when there are
            // vehicles.
            viewFinder.id(R.id.car_select_layout).getView().startAnimation(animation);

            if (vehicleList != null && vehicleList.vehicles != null
                    && vehicleList.vehicles.size() > 0) {
                // Animate the relay button in.
                viewFinder.id(R.id.btn_relay_nearcars).visible().getView()
                        .startAnimation(animation);
            } else {
                viewFinder.id(R.id.btn_relay_nearcars).gone();
            }

            // Show the select panel.
            viewFinder.id(R.id.car_select_layout).visible();

            // Hide the panel.
            viewFinder.id(R.id.layout_main_bottom).gone();
            viewFinder.id(R.id.btn_main_go).gone();
        }

        // The arrow layout is shown only for relay lists; updateArrowButtons then decides which
        // arrows appear.
        if (vehicleList != null && vehicleList.parkingId <= 0) {
            // Show the arrow layout for vehicles outside parks.
            viewFinder.id(R.id.selcars_arrow_layout).visible();
        } else {
            viewFinder.id(R.id.selcars_arrow_layout).gone();
        }
        updateArrowButtons();
    }

    // Hide car select control view.
    public void hideCarSelect(boolean bAni) {
        // The flag is cleared first so that the deferred refreshData below gets past
        // fetchNearbyParks' car-select check.
        isCarSelectMode = false;

        // Hide the arrow layout.
        viewFinder.id(R.id.selcars_arrow_layout).gone();

        // Show the share button.
        if (shareOrder != null) {
            showShareCard(shareOrder);
        }

        // Update markers.
        if (mapController != null) {
            mapController.showParks(poiList);
        }

        // Refresh data with GPS.
        if (pendingDataRefresh) {
            // Runs the park refresh that was deferred while the panel was open.
            pendingDataRefresh = false;
            refreshData(false);
        }

        // Adjust MapView layout, remove the rule of placing it above the select panel.
        LayoutParams lp = (LayoutParams) mapView.getLayoutParams();
        // RelativeLayout.LayoutParams.removeRule needs API level 17 or later.
        lp.removeRule(RelativeLayout.ABOVE);
        mapView.setLayoutParams(lp);

        // Adjust the location button position.
        View locBtn = viewFinder.id(R.id.bmap_controls_view).getView();
        LayoutParams lp1 = (LayoutParams) locBtn
                .getLayoutParams();
        lp1.setMargins(0, 0, 0, (int) DensityUtil.dp2px(156));
        locBtn.setLayoutParams(lp1);

        // With bAni the panel slides out and is hidden when the animation ends; otherwise it is
        // hidden at once.
        if (bAni) {
            // Slide the select panel out.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_car_select);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide select panel.
                    viewFinder.id(R.id.car_select_layout).gone();

                    // The relay button is hidden together with the panel once the slide-out
                    // finishes.
                    viewFinder.id(R.id.btn_relay_nearcars).gone();
                }
            });
            viewFinder.id(R.id.car_select_layout).getView().startAnimation(animation);
            if (vehicleList != null && vehicleList.vehicles != null
                    && vehicleList.vehicles.size() > 0) {
                // Animate the relay button out.
                viewFinder.id(R.id.btn_relay_nearcars).visible().getView()
                        .startAnimation(animation);
            } else {
                viewFinder.id(R.id.btn_relay_nearcars).gone();
            }
        } else {
            // Hide directly.
            viewFinder.id(R.id.car_select_layout).gone();
            viewFinder.id(R.id.btn_relay_nearcars).gone();
        }

        // Show the panel.
        viewFinder.id(R.id.layout_main_bottom).visible();
        // The bottom bar and go button come back in both paths, at once, without waiting for the
        // animation.
        viewFinder.id(R.id.btn_main_go).visible();
    }

    // 初始化中继列表
    private void initRelayList() {
        // The page indicator is attached to the list here and is also set directly by the
        // RelayMarkerClick handler.
        relayList = (HorizonListView) viewFinder.id(R.id.relay_list).getView();
        relayIndicator = (CircleIndicator) viewFinder.id(R.id.relay_list_indicator).getView();
        relayAdapter = new VehicleListAdapter(this);
        relayList.setAdapter(relayAdapter);
        relayList.setPageIndicator(relayIndicator);
    }

    /**
     * A park list passes the selected park to the adapter; a relay list passes null. Each call
     * installs a new scroll listener in place of the previous one, and that listener turns swipes
     * into closing the panel or switching parks.
     */
    private void updateRelayItems() {
        if (vehicleList != null) {
            // Update list items.
            PoiInfo poi = null;
            if (vehicleList.parkingId > 0) {
                // Only park lists read poiList here; an index at or below 0 falls back to the
                // first park.
                poi = poiList.get(selectedPoiIndex>0 ? selectedPoiIndex : 0);
            }
            relayAdapter.setData(poi, vehicleList);
            // Update marker highlight status.
            showRelayIcon();
            updateRelayMarker();
        }

        // Set the scroll listener.
        relayList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(HorizonListView view, OnScrollListener.ScrollState scrollState) {
                // A touch-scroll start records where the list stood, so the idle state can tell a
                // page change from a gesture at the edge.
                if (scrollState == HorizonListView.OnScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
                    Log.e(logTag,
                            "onScrollStateChanged scrollState=" + scrollState + " " + relayList.getLeftIndex()
                                    + "/" + relayAdapter.getCount() + " ScrollDistance:"
                                    + relayList.getLeftScrollDistance() + " , "
                                    + relayList.getUpScrollDistance());
                    // The recorded index is compared with the list's left index once scrolling
                    // stops.
                    scrollStartIndex = relayList.getLeftIndex();
                } else if (scrollState == HorizonListView.OnScrollListener.ScrollState.SCROLL_STATE_IDLE) {
                    // Check whether scrolled?.
                    if (scrollStartIndex == relayList.getLeftIndex()) {
                        // An unchanged index means the gesture did not change page, so it is read
                        // as a swipe against the edge or a vertical drag.
                        scrollStartIndex = -1;
                        selectedIndex = getSelectedIndex();
                        poiCount = getPoiCount();
                        if (selectedIndex < 0 || selectedIndex >= poiCount) {
                            selectedIndex = 0;
                        }

                        float distx = relayList.getLeftScrollDistance();
                        float disty = relayList.getUpScrollDistance();
                        // Both vertical and horizontal gestures must travel at least 40 dp to
                        // count.
                        float needDistance = DensityUtil.dp2px(40);

                        // 上下滑动
                        if (Math.abs(disty) > 2.5 * Math.abs(distx)) {
                            // A gesture counts as vertical when |dy| > 2.5 * |dx|. Example: dx=10
                            // and dy=-60 is vertical, and since |dy| is past the threshold and
                            // negative, the panel closes.
                            if (disty < 0 && Math.abs(disty) > needDistance && isCarSelectMode) {
                                hideCarSelect(true);
                            }
                        } else { // 水平滑动
                            // Horizontal edge swipes switch parks only for park lists, never for
                            // relay lists.
                            if (vehicleList != null && vehicleList.parkingId > 0
                                    && Math.abs(distx) >= needDistance) {
                                Log.i(logTag, "distX=" + distx + " parkIdx=" + selectedIndex
                                                + "?=" + getSelectedIndex() + " parkNum=" + poiCount
                                );
                                // A positive dx on the last item moves to the next park, and a
                                // negative dx on the first item to the previous one; both post a
                                // SwitchParkEvent, which is throttled there.
                                if (distx > 0
                                        && relayList.getLeftIndex() == (relayAdapter.getCount() - 1)) {
                                    if (selectedIndex < (poiCount - 1)) {
                                        EventBus.getDefault().post(new SwitchParkEvent(selectedIndex + 1));
                                    }
                                } else if (distx < 0
                                        && relayList.getLeftIndex() == 0) {
                                    // There is no previous park when the list is empty or the
                                    // first park is selected.
                                    if (poiCount == 0 || selectedIndex == 0) {
                                        return;
                                    }
                                    EventBus.getDefault().post(new SwitchParkEvent(selectedIndex - 1));
                                }
                            }
                        }
                    } else {
                        // Notify rendering item changed.
                        updateRelayMarker();
                    }
                }
            }

            @Override
            public void onScroll(HorizonListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only logs; paging is handled in onScrollStateChanged.
                int idx = relayList.getLeftIndex();
                Log.d(logTag, "onScroll idx=" + idx + " " + relayList.getLeftIndex() + "/"
                        + relayAdapter.getCount() + " firstVisibleItem=" + firstVisibleItem
                        + " visibleItemCount=" + visibleItemCount + " totalItemCount="
                        + totalItemCount);
            }
        });
    }

    /**
     * For relay lists, all relay vehicles are drawn on the map whenever the adapter has a vehicle
     * at the current left position.
     */
    private void showRelayIcon() {
        Log.i(logTag, "showRelayIcon");
        if (vehicleList.parkingId <= 0) {
            VehicleInfo vehicle = relayAdapter.getVehicle(relayList.getLeftIndex());
            if (vehicle != null) {
                if (mapController != null) {
                    // Show the nearby.
                    mapController.markRelayVehicles(vehicleList.vehicles, 0); // 加载附近可用车辆
                }
            }
        }
    }

    // Update the marker.
    private void updateRelayMarker() {
        // For relay lists, the marker at the same index as the visible list item is selected and
        // its info shown; park lists are left alone.
        if (vehicleList.parkingId <= 0) {
            mapController.selectMarker(relayList.getLeftIndex());
            showRelayInfo();
        }
    }

    private void showRelayInfo() {
        // The info bubble appears only when the vehicle has a park time or a reward value.
        VehicleInfo vehicle = relayAdapter.getVehicle(relayList.getLeftIndex());
        if (vehicle != null && mapController != null) {
            // Rendering info.
            if (!TextUtils.isEmpty(vehicle.parkTime)
                    || !TextUtils.isEmpty(vehicle.rewardTubi)) {
                mapController.showRelayInfo(vehicle.parkTime, vehicle.rewardTubi, new LatLng(vehicle.latitude, vehicle.longitude));
            }
        }
    }

    /**
     * Fills the share card from the share order and rebinds all of its listeners on every call.
     * The image opens full-size, the hidden-card button reveals the share channels, and the two
     * share buttons send to a WeChat chat or to the timeline.
     */
    private void showShareCard(final ShareOrder orderInfo) {
        viewFinder.id(R.id.layout_main_share).visible().clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(logTag, "main_share clicked");
            }
        });
        // An empty fee description leaves whatever text the view already had.
        if (!TextUtils.isEmpty(orderInfo.feeDesc)) {
            viewFinder.id(R.id.share_pay_record).text(orderInfo.feeDesc);
        }
        if (!TextUtils.isEmpty(orderInfo.shareImage)) {
            // The default share image is the placeholder while the remote image loads.
            final ImageOptions shareImageOptions = ImageLoader3.buildOptions(R.drawable.share_default_image);
            String strUrl = ImageUrlBuilder.build(10, false,
                    orderInfo.shareImage);
            ImageLoader3.display(viewFinder.id(R.id.share_data_img),
                    strUrl, shareImageOptions);
        } else {
            viewFinder.id(R.id.share_data_img).image(R.drawable.share_default_image);
        }
        viewFinder.id(R.id.share_data_img).clicked(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image opens the original-size version of the same image.
                        ImageActivity.start(MainActivity.this,
                                ImageUrlBuilder.originalUrl(orderInfo.shareImage));
                    }
                });
        viewFinder.id(R.id.share_car_model).text(
                orderInfo.brandName + " " + orderInfo.seriesName);
        viewFinder.id(R.id.share_car).text(orderInfo.vehicleCode);
        viewFinder.id(R.id.share_capacity).text(orderInfo.seats + "座");
        // The limit line is made invisible rather than gone when empty, so the card layout keeps
        // its space.
        if (!TextUtils.isEmpty(orderInfo.limitLine)) {
            viewFinder.id(R.id.share_limited).visible().text(orderInfo.limitLine);
        } else {
            viewFinder.id(R.id.share_limited).invisible();
        }

        // The hidden-card button hides itself once it has revealed the share channels.
        viewFinder.id(R.id.share_hiddencard_btn).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFinder.id(R.id.share_channel_layout).visible();
                viewFinder.id(R.id.share_hiddencard_btn).gone();
            }
        });
        viewFinder.id(R.id.btn_sharefrind).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend button sends to a chat session; the circle button sends to the
                // timeline.
                shareOrderToFriend(orderInfo);
            }
        });
        viewFinder.id(R.id.btn_sharecricle).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOrderToWeChat(orderInfo, true);
            }
        });
    }

    // Set the advertisement.
    private void showAd() {
        // The overlay appears only when the ad has an image; otherwise the ad is hidden. The
        // bubble and close-button listeners are rebound on every call, so the bubble can reopen
        // the ad later.
        if (advertisement != null && !TextUtils.isEmpty(advertisement.image)) {
            adVisible = true;
            viewFinder.id(R.id.layout_main_userinfo).invisible();
            viewFinder.id(R.id.dialog_at_main).visible().clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing to do but disappear.
                    hideAd();
                }
            });
            // The ad image loads through Universal Image Loader with displayOptions, using the
            // progress views that loadImage looks up.
            loadImage(viewFinder.id(R.id.img_ad).getImageView(), advertisement.image);
            viewFinder.id(R.id.img_ad).clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开广告链接
                    if (advertisement != null && !TextUtils.isEmpty(advertisement.url)) {
                        // A tap opens the ad link only when the ad has a URL, and closes the
                        // overlay after opening it.
                        SimpleAdActivity.start(MainActivity.this, advertisement.url, advertisement.title);
                        hideAd();
                    }
                }
            });
        } else {
            // Without an image the ad stays hidden, though the bubble still shows when an ad
            // object exists.
            hideAd();
        }

        // Bubble button.
        viewFinder.id(R.id.layout_main_userinfo).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advertisement != null) {
                    showAd();
                }
            }
        });
        viewFinder.id(R.id.img_close_broadcase).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
    }

    /**
     * Configures the Universal Image Loader singleton with memory and disk caching. The disk cache
     * holds at most 100 files and 50 * 1024 * 1024 = 52428800 bytes.
     */
    private void initImageLoader() {
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .diskCacheSize(50 * 1024 * 1024) // 50Mb
                .diskCacheFileCount(100).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The progress bar shows while loading and hides on cancel, failure or success; only a
     * successful load also hides the placeholder icon.
     */
    private void loadImage(ImageView view, final String img_url) {
        final ProgressBar progressBar = viewFinder.id(R.id.progress_ad).getProgressBar();
        final ImageView iconView = viewFinder.id(R.id.icon_ad).getImageView();
        ImageLoader.getInstance().displayImage(img_url, view, displayOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String location, View view) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String s, View v) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason fr) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {
                        ((ImageView) v).setImageBitmap(b);
                        // The image was set on the view in the line above, so hiding the spinner
                        // and placeholder reveals it.
                        progressBar.setVisibility(View.GONE);
                        iconView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The bubble is shown only when an ad exists, so the user can reopen it; otherwise it is
     * hidden too.
     */
    private void hideAd() {
        adVisible = false;
        if (advertisement == null) {
            viewFinder.id(R.id.layout_main_userinfo).invisible();
        } else {
            viewFinder.id(R.id.layout_main_userinfo).visible();
        }
        viewFinder.id(R.id.dialog_at_main).gone();
    }

    /**
     * A friend share goes to a WeChat chat session (timeline flag false).
     */
    private boolean shareOrderToFriend(ShareOrder orderInfo) {

        return shareOrderToWeChat(orderInfo, false);
    }

    /**
     * Passes the share order's title, description, link and image to the static sender.
     */
    private boolean shareOrderToWeChat(ShareOrder orderInfo, boolean inCircles) {

        return shareToWeChat(this, orderInfo.shareTitle,
                orderInfo.shareDesc, orderInfo.shareUrl, orderInfo.shareImage,
                inCircles);
    }

    /**
     * A static entry point that other screens can call with any Context, without a MainActivity
     * instance.
     */
    public static boolean shareOrderToWeChat(Context mtx, ShareOrder order,
                                             boolean bShareToTimeLine) {
        String title = order.shareTitle;
        String content = order.shareDesc;
        String url = order.shareUrl;
        String imgUrl = order.shareImage;
        return MainActivity.shareToWeChat(mtx, title, content, url, imgUrl,
                bShareToTimeLine);
    }

    /**
     * Empty content returns false and nothing is sent. Without an image, the bundled logo is the
     * thumbnail and the send result is returned. With an image, a 120x120 thumbnail is loaded
     * asynchronously and sent from the callback, so the method returns true before the send
     * outcome is known.
     */
    public static boolean shareToWeChat(final Context mtx, final String title,
                                        final String content, final String url, final String imgUrl,
                                        final boolean bShareToTimeLine) {
        if (content == null || content.length() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(imgUrl)) {
                Bitmap thumb = BitmapFactory.decodeResource(mtx.getResources(),
                    R.drawable.share_logo);
            return sendWeChatMessage(mtx, title, content, url, thumb,
                    bShareToTimeLine);
        } else {
            // The image loader is initialized with a default configuration before it loads the
            // thumbnail.
            ImageLoader.getInstance().init(
                    ImageLoaderConfiguration.createDefault(mtx));

            Log.e(logTag, "postShare: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

            // The thumbnail is requested at 120x120 pixels.
            ImageSize imgSize = new ImageSize(120, 120);
            ImageLoader.getInstance().loadImage(imgUrl, imgSize,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            sendWeChatMessage(mtx, title, content, url, arg2,
                                    bShareToTimeLine);
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            // 缩略图载入失败时用默认图标分享
                            sendWeChatMessage(mtx, title, content, url, BitmapFactory.decodeResource(
                                    mtx.getResources(), R.drawable.share_logo), bShareToTimeLine);
                        }
                    });
        }
        return true;
    }

    /**
     * A non-empty URL produces a web-page message with a title (a default one if empty) and the
     * thumbnail bytes; no URL produces a plain text message. The scene flag picks timeline or chat
     * session. Any exception returns false.
     */
    public static boolean sendWeChatMessage(Context mtx, String title, String content,
                                            String url, Bitmap thumb, boolean bShareToTimeLine) {
        try {
            if (content == null || content.length() == 0) {
                return false;
            }
            Log.e(logTag, "-----------------postShare: " + title + "::" + content + "::" + url
                            + "::::" + bShareToTimeLine);

            // get wechat
            IWXAPI api = WXAPIFactory
                    .createWXAPI(mtx, "YOUR_WECHAT_APP_ID");

            WXMediaMessage msg = null;
            if (!TextUtils.isEmpty(url)) {

                // 初始化一个 WXWebpageObject 对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                msg = new WXMediaMessage(webpage);
                // An empty title is replaced by a fixed default title.
                msg.title = TextUtils.isEmpty(title) ? "TOGO分享" : title;
                msg.description = content;
                // BitmapUtil.toByteArray turns the thumbnail bitmap into the byte array that
                // thumbData holds.
                msg.thumbData = BitmapUtil.toByteArray(thumb, true);
            } else {
                // 初始化一个 WXTextObject 对象
                WXTextObject textObj = new WXTextObject();
                textObj.text = content;
                msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = content;
            }
            // 构造一个req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "togo" followed by the current time in ms.
            req.transaction = buildTransaction("togo");// transaction字段用于唯一标识一个请求
            req.message = msg;
            // True sends to the WeChat timeline; false sends to a chat session.
            req.scene = bShareToTimeLine ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            // 调用api接口发送数据到微信
            api.sendReq(req);

        } catch (Exception e) {
            // Any failure while building or sending is logged and reported as false.
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Appends the current time in ms to the type, or uses the time alone when type is null; for
     * example "togo" becomes "togo" followed by the millisecond count.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
}
