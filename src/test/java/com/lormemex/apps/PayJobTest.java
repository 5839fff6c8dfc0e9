/*
 * Tests paying for a finished trip on the pay-confirm screen, against a backend started once for
 * the class. Each test first drives a whole trip through the API with trip, which leaves an unpaid
 * order and its bill. The pay screen is then reached either by starting the app or by building it
 * from an Intent. Server amounts are in fen, hundredths of a yuan, so expected button texts are
 * built from the bill with yuan and balances are compared as numbers. Results from the coupon
 * screen and from popup dialogs are fed back by hand through Robolectric shadows.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.bean.ConfirmPayInfo;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.car.CarGivebackSuccessNewActivity;
import com.lormemex.apps.view.car.CouponSelectActivity;
import com.lormemex.apps.view.car.PayConfirmActivity;
import com.lormemex.apps.view.my.MyWalletBalanceActivity;
import com.lormemex.apps.view.splash.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import togo.server.TogoServer;
import unnamed.MobileApiProtocol;
import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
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
    public void payWithACouponFromTheBalance() {
        // 小明开车 京AD10231 到北边 5 公里处再回王府井网点还车，未支付；再打开应用就到支付页
        Backend.logIn(server, "13800000000");
        ConfirmPayInfo bill = trip(101, 39.9600, 116.4000);
        // The balance in fen before paying, read from the server, so the payment can be checked as
        // a difference.
        long before = balance();
        PrefsStore.putBoolean("isFristEnter", "isFristEnter", false);
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        // Because an unpaid order exists, startup goes from the splash straight to the pay screen.
        PayConfirmActivity pay = Screens.next(PayConfirmActivity.class);
        // 服务器已用上他的 3 元新用户券
        long paid = Long.parseLong(bill.needPay);
        // needPay is the amount after the coupon, in fen. For example, 1234 shows on the button as
        // 确认支付12.34元.
        assertTrue(Screens.visibleText(pay).contains("-3.00元"));
        assertEquals("确认支付" + yuan(paid), payButton(pay));

        // 不用券：多付 3 元；再选那张券：又少 3 元
        CouponSelectActivity coupons = openCoupons(pay);
        Screens.shown(coupons, R.id.coupon_select_id_no_use).performClick();
        backToPay(pay, coupons);
        assertTrue(Screens.visibleText(pay).contains("未使用优惠券"));
        // Dropping the 3-yuan coupon adds 300 fen: a bill of 1234 would then show 15.34元.
        assertEquals("确认支付" + yuan(paid + 300), payButton(pay));
        coupons = openCoupons(pay);
        assertTrue(Screens.visibleText(coupons).contains("新用户专享3元券"));
        // Position 1 comes right after the list header. openCoupons has already waited for at
        // least two laid-out children, so child 1 exists.
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.list_view)).getRefreshableView();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        backToPay(pay, coupons);
        assertEquals("确认支付" + yuan(paid), payButton(pay));

        // 用余额支付：成功页；服务器上的余额少了所付的钱
        Screens.shown(pay, R.id.payconfirm_new).performClick();
        CarGivebackSuccessNewActivity success = Screens.next(CarGivebackSuccessNewActivity.class);
        // The server balance drops by exactly the amount shown on the button.
        assertEquals(before - paid, balance());
        // After payment the server reports the order's status as "4".
        assertEquals("4", Backend.call(MobileApiProtocol.getOrderRequest("" + bill.orderId)).body.status);
        Screens.shown(success, R.id.title_bar_right_text).performClick();
        Screens.next(MainActivity.class);
    }

    @Test
    public void aBalanceTooLowOffersARecharge() {
        // 小刚（余额 300 元）开到石家庄再回来：费用超过余额
        Backend.logIn(server, "13600000000");
        ConfirmPayInfo bill = trip(102, 38.0428, 114.5149);
        // Built from an Intent this time. The bill and the return position are passed as extras,
        // and that position is the same point where trip returned the car.
        PayConfirmActivity pay = (PayConfirmActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), PayConfirmActivity.class)
                .putExtra("FeeInfo", bill).putExtra("longitude", 116.4105).putExtra("latitude", 39.915));
        Screens.shown(pay, R.id.payconfirm_new).performClick();
        // Waits for a showing popup whose second line is the low-balance message. popup() gives
        // null while no popup is showing.
        Backend.waitUntil(() -> popup() != null && ((TextView) popup().getContentView().findViewById(R.id.dialog_line2)).getText().toString().equals("余额不足，请充值。"));
        // The dialog's right button opens the recharge screen.
        popup().getContentView().findViewById(R.id.dialog_right).performClick();
        MyWalletBalanceActivity recharge = Screens.next(MyWalletBalanceActivity.class);
        // The recharge screen is told that it was opened for a payment.
        assertTrue(recharge.getIntent().getBooleanExtra("forPay", false));
        assertTrue(Screens.visibleText(recharge).contains("300.00元"));
        // 300.00元 on screen is 30000 fen on the server, so the refused payment took nothing.
        assertEquals(30000, balance());

        // 只带着订单打开支付页：费用向服务器要，同样提示充值
        OrderInfo order = Backend.call(MobileApiProtocol.getOrderRequest("" + bill.orderId)).body;
        // With only OrderInfo passed, the screen fetches the fee itself. The loading dialog hides
        // once the fee arrives, and the button must then show the same bill amount.
        PayConfirmActivity again = (PayConfirmActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), PayConfirmActivity.class)
                .putExtra("OrderInfo", order));
        Backend.waitUntil(() -> !again.findViewById(R.id.loading_dialog).isShown());
        assertEquals("确认支付" + yuan(Long.parseLong(bill.needPay)), payButton(again));
        Screens.shown(again, R.id.payconfirm_new).performClick();
        Backend.waitUntil(() -> popup() != null && ((TextView) popup().getContentView().findViewById(R.id.dialog_line2)).getText().toString().equals("余额不足，请充值。"));
        popup().getContentView().findViewById(R.id.dialog_right).performClick();
        assertTrue(Screens.visibleText(Screens.next(MyWalletBalanceActivity.class)).contains("300.00元"));
    }

    /** A returned trip through the API: reserve the car, unlock it, drive by (lat, lng), return it at park 1. */
    private static ConfirmPayInfo trip(long car, double lat, double lng) {
        // Reserves the car from a fixed point near the return spot. createOrderRequest takes
        // latitude then longitude, while finishOrderRequest below takes longitude then latitude.
        OrderInfo order = Backend.call(MobileApiProtocol.createOrderRequest(car, 39.915, 116.404)).body;
        Backend.call(MobileApiProtocol.openDoorRequest(car, order.orderId));
        // The (lat, lng) point passed here is the only thing that differs between the two tests'
        // trips.
        Backend.call(MobileApiProtocol.allFreeParkingRequest(lat, lng));
        // The returned bill carries the orderId and needPay that the tests use.
        return Backend.call(MobileApiProtocol.finishOrderRequest(car, order.orderId, 116.4105, 39.915, "", "")).body;
    }

    private static long balance() {
        // The balance comes back as a string of fen, and parseLong fails on anything non-numeric.
        return Long.parseLong(Backend.call(MobileApiProtocol.walletInfoRequest()).body.accountBalance);
    }

    /**
     * Formats fen as yuan with two decimals: 150000 gives 1500.00元 and 305 gives 3.05元.
     */
    private static String yuan(long fen) {
        return String.format("%d.%02d元", fen / 100, fen % 100);
    }

    private static String payButton(PayConfirmActivity pay) {
        return ((TextView) Screens.shown(pay, R.id.payconfirm_new)).getText().toString();
    }

    /** The coupon row of the pay screen opens the coupons that suit the order. */
    private static CouponSelectActivity openCoupons(PayConfirmActivity pay) {
        Screens.shown(pay, R.id.coupon_select_button).performClick();
        CouponSelectActivity coupons = Screens.next(CouponSelectActivity.class);
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.list_view)).getRefreshableView();
        // Waits until the adapter holds rows beyond the header and at least two children are laid
        // out, so callers can click child 1.
        Backend.waitUntil(() -> list.getCount() > list.getHeaderViewsCount() && list.getChildCount() > 1);
        return coupons;
    }

    /** The coupon screen's answer goes back to the pay screen (request 1). */
    private static void backToPay(PayConfirmActivity pay, CouponSelectActivity coupons) {
        // Robolectric does not pass the coupon screen's result to the pay screen on its own. So
        // the test waits for the coupon screen to finish, takes the pay screen's pending request,
        // and delivers the result code and Intent that the coupon screen set.
        Backend.waitUntil(coupons::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        shadowOf(pay).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    private static PopupWindow popup() {
        // Only a popup that is still showing counts. Otherwise an earlier popup that was
        // dismissed, but is still the latest, could match an old message.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }
}
