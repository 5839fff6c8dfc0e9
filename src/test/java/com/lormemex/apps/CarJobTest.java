/*
 * Runs whole car-use journeys under Robolectric: log in, boot the app from InitActivity through
 * the splash to the map, reserve a car, unlock it through a simulated door module, drive, and
 * return it. Time is driven two ways. idleFor moves the main looper's fake clock to fire the app's
 * timers (10 s location polling, 30 s trip refresh, the 1 s countdown, the button's 3 s rest).
 * Backend.waitUntil polls against the real clock, for up to 15 s, while network replies arrive.
 * The helpers share one order of steps: mapNearPark1, then tapCar, then drive or moveTo to report
 * GPS fixes, then press. The popup helpers read the app's two-line popup windows.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.car.CarUseActivity;
import com.lormemex.apps.view.car.PayConfirmActivity;
import com.lormemex.apps.view.my.MyWalletDepositActivity;
import com.lormemex.apps.view.splash.SplashActivity;
import com.lormemex.framework.widget.HorizonListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import togo.door.DoorModule;
import togo.server.TogoServer;
import unnamed.MobileApiProtocol;
import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class CarJobTest {
    /**
     * Shared by every test; each test that leaves an order open must cancel it so the car stays
     * free for the others.
     */
    private static TogoServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void reserveAtTheParkUnlockDriveAndReturnThere() {
        // 手机支持蓝牙 4.0；车 京AD10231 的门模块在车上
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Kept so the test can check the lock state after unlocking and after returning; its name
        // and address belong to 京AD10231, the car asserted below.
        DoorModule door = new DoorModule(RuntimeEnvironment.getApplication(), "TOGO_D10231", "C8:FD:19:4A:10:31", 84);
        MainActivity main = mapNearPark1("13800000000");
        // The nearest park's first car is the one whose door module exists, as the plate check
        // below confirms.
        tapNearestCar(main);
        CarUseActivity use = Screens.next(CarUseActivity.class);
        // The reservation arrives as a serializable "OrderInfo" extra on the car screen's intent.
        OrderInfo reserved = (OrderInfo) use.getIntent().getSerializableExtra("OrderInfo");
        assertEquals("京AD10231", reserved.vehicleCode);
        String orderId = reserved.orderId;
        // Matching only "14:5" accepts any remaining time from 14:50 to 14:59, so small delays
        // before the check do not fail it.
        Backend.waitUntil(() -> Screens.visibleText(use).contains("取车倒计时 14:5"));

        // 走到车旁：找到门模块并连上，开门用车
        drive(39.9151, 116.4104);
        assertTrue(Screens.visibleText(use).contains("开门\n用车"));
        press(use, R.id.carTripInfo_btnParkingAction);
        // Waits for both the module's unlock and the button turning into the return action.
        Backend.waitUntil(() -> !door.isLocked() && Screens.visibleText(use).contains("还车"));

        // 开到离网点很远的地方还车：不行
        drive(39.9600, 116.4000);
        press(use, R.id.carTripInfo_btnParkingAction);
        Backend.waitUntil(() -> popupText().contains("您距离网点太远"));
        // Leaves the refusal popup through its left button so the trip goes on.
        popupButton(R.id.dialog_left).performClick();

        // 开回王府井网点；行驶中每 30 秒刷新时间、里程和费用
        drive(39.9150, 116.4105);
        // Moves the fake clock 30 s so the in-trip refresh of time, distance and cost fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The expected distance is taken from the server, so the check does not depend on how the
        // server computes it.
        String miles = Backend.call(MobileApiProtocol.getOrderRequest(orderId)).body.costMiles;
        Backend.waitUntil(() -> Screens.visibleText(use).contains(miles));
        assertTrue(Screens.visibleText(use).contains("里程\n" + miles));

        // 还车：提醒事项，确认后锁门，结束订单，到支付页
        press(use, R.id.carTripInfo_btnParkingAction);
        // The return prompt shows the park's parking spot and the reminders; both must be on
        // screen before confirming.
        Backend.waitUntil(() -> Screens.visibleText(use).contains("王府井网点 B2层东区 E1-E20 车位") && Screens.visibleText(use).contains("关闭车灯"));
        Screens.shown(use, R.id.btn_confirm_reserve).performClick();
        PayConfirmActivity pay = Screens.next(PayConfirmActivity.class);
        // The door must already be locked by the time the pay screen has opened.
        assertTrue(door.isLocked());
        OrderInfo order = Backend.call(MobileApiProtocol.getOrderRequest(orderId)).body;
        assertEquals("3", order.status);
        assertEquals("10.2公里", order.costMiles);
        // The pay screen shows the server's totalMoney followed by "元".
        assertEquals(order.totalMoney + "元", ((TextView) Screens.shown(pay, R.id.total_fee)).getText().toString());
    }

    @Test
    public void aTapWhileTheTimedOutOrderIsCheckedOnlyAsksAboutTheOrder() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = mapNearPark1("13600000000");
        tapNearestCar(main);
        CarUseActivity use = Screens.next(CarUseActivity.class);
        OrderInfo reserved = (OrderInfo) use.getIntent().getSerializableExtra("OrderInfo");
        // The try keeps the order's cancellation in finally, even when an assertion fails.
        try {
            // Uses the door name and address from the reservation itself, whichever car was
            // reserved.
            new DoorModule(RuntimeEnvironment.getApplication(), reserved.doorSSID, reserved.doorMac, 84);
            drive(reserved.latitude, reserved.longitude);
            assertTrue(Screens.visibleText(use).contains("开门\n用车"));

            // 取车时间用完（每秒倒数一次）：系统确认中；这时点按钮只查询订单，不去找还车网点
            for (int i = 0; i <= reserved.limitTime; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertTrue(Screens.visibleText(use).contains("订单超时，系统确认中..."));
            // Reports the fix without drive's 10 s idle, so the fake clock is not pushed past the
            // checking state.
            moveTo(reserved.latitude, reserved.longitude);
            press(use, R.id.carTripInfo_btnParkingAction);
            // Passes when no dialog was ever shown, or when the latest one has closed.
            Backend.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // The return-park list stays hidden: the tap only asked about the order.
            assertFalse(use.findViewById(R.id.carTripInfo_layoutParklist).isShown());
        } finally {
            // 后台的钟没走：订单还在，取消掉，车留给别的用例
            Backend.call(MobileApiProtocol.cancelOrderRequest(reserved.orderId));
        }
    }

    @Test
    public void unlockThenLockAndLeaveTheCarScreenAtOnce() {
        // 车 京AD10562 的门模块在车上
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Door module for 京AD10562, the car at index 1 of the nearest park.
        DoorModule door = new DoorModule(RuntimeEnvironment.getApplication(), "TOGO_D10562", "C8:FD:19:4A:10:62", 84);
        tapCar(mapNearPark1("13600000000"), 1);
        // Waits until the car screen's intent is queued; the screen is then built by hand so the
        // test controls its lifecycle.
        Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // An ActivityController, unlike Screens.next, lets the test pause, stop and destroy the
        // screen below.
        ActivityController<CarUseActivity> screen = Robolectric.buildActivity(CarUseActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CarUseActivity use = screen.get();
        Backend.waitUntil(() -> Screens.visibleText(use).contains("取车倒计时"));

        drive(39.9149, 116.4106);
        press(use, R.id.carTripInfo_btnParkingAction);
        Backend.waitUntil(() -> !door.isLocked() && Screens.visibleText(use).contains("还车"));

        // 锁车门后立刻离开用车页，门模块的回复还没到
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.shown(use, R.id.carTripInfo_btnCloseDoor).performClick();
        // The screen is destroyed right after the lock tap, before the door module answers.
        screen.pause().stop().destroy();
        // Lets the late door reply and timers run against the destroyed screen; the test passes if
        // nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aUserWithoutDepositIsSentToPayIt() {
        // This phone number belongs to a user who has paid no deposit, so tapping a car brings up
        // the deposit popup.
        MainActivity main = mapNearPark1("13900000000");
        tapNearestCar(main);
        Backend.waitUntil(() -> popupText().contains("方可使用车辆"));
        // The popup's right button must lead to the deposit screen, which Screens.next asserts.
        popupButton(R.id.dialog_right).performClick();
        Screens.next(MyWalletDepositActivity.class);
    }

    /** Logged in, the app started, the phone at Tiananmen near park 1; the map shows the parks. */
    private static MainActivity mapNearPark1(String phone) {
        // 车辆页的蓝牙按钮一直闪烁：帧时钟只随测试推进
        ShadowChoreographer.setPaused(true);
        // The session is stored first, so the app starts logged in.
        Backend.logIn(server, phone);
        // With "isFristEnter" false, the start goes from the splash straight to MainActivity, as
        // the next two calls expect.
        PrefsStore.putBoolean("isFristEnter", "isFristEnter", false);
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        MainActivity main = Screens.next(MainActivity.class);
        Screens.idle();
        // A fix at Tiananmen, close to park 1, so the nearest-park choice is fixed.
        moveTo(39.915, 116.404);
        // The go button appears once the parks around the fix have loaded.
        Backend.waitUntil(() -> main.findViewById(R.id.btn_main_go).isShown());
        return main;
    }

    /** "去用车" picks the nearest park; the user taps its first car. */
    private static void tapNearestCar(MainActivity main) {
        tapCar(main, 0);
    }

    /** "去用车" picks the nearest park; the user taps the car at this place in its list. */
    private static void tapCar(MainActivity main, int index) {
        main.findViewById(R.id.layout_main_go).performClick();
        HorizonListView cars = (HorizonListView) main.findViewById(R.id.relay_list);
        // Waits until the panel holds more than index cars, so getChildAt(index) below is not
        // null.
        Backend.waitUntil(() -> cars.isShown() && cars.getChildCount() > index);
        cars.getChildAt(index).findViewById(R.id.vehicle_content).performClick();
    }

    /** A tap on an enabled button (the car screen's button rests 3 s after each tap). */
    private static void press(Activity screen, int id) {
        View button = Screens.shown(screen, id);
        // Fails at once if the button is still resting from the last tap, rather than silently
        // ignoring the click.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** The next position fix (the app asks for one every 10 s). */
    private static void drive(double lat, double lng) {
        // The app polls for position every 10 s, so the fake clock is moved before the new fix is
        // given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        moveTo(lat, lng);
    }

    private static void moveTo(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // The elapsed time comes from Robolectric's SystemClock, so the fix counts as current on
        // the fake clock.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Ten rounds of idling and a 20 ms real sleep, about 200 ms of wall time, let background
        // work on the fix post back to the main thread.
        for (int i = 0; i < 10; i++) {
            Screens.idle();
            Screens.sleep(20);
        }
    }

    private static String popupText() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returning "" rather than throwing lets waitUntil keep polling until a popup shows.
        if (popup == null || !popup.isShowing()) {
            return "";
        }
        View dialog = popup.getContentView();
        return ((TextView) dialog.findViewById(R.id.dialog_line1)).getText() + "\n" + ((TextView) dialog.findViewById(R.id.dialog_line2)).getText();
    }

    private static View popupButton(int id) {
        // Assumes a popup has been shown; with none, this throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
