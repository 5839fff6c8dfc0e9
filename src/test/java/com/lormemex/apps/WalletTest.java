/*
 * Robolectric UI tests of the wallet screens, run against a TogoServer backend that Backend.start
 * launches once for the class and that all three tests share. Each test passes a phone number to
 * Backend.logIn and then drives real activities. It clicks views it gets from Screens.shown and
 * follows each screen that opens with Screens.next. Backend.waitUntil polls for answers that
 * arrive asynchronously. Because the server is shared, a test that changes an account's money uses
 * its own phone number or its own server, so the other tests still read the figures they expect.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.bean.resp.OrderResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.my.MyWalletActivity;
import com.lormemex.apps.view.my.MyWalletBalanceActivity;
import com.lormemex.apps.view.my.MyWalletDepositCashActivity;
import com.lormemex.apps.view.my.MyWalletDepositCashSuccessActivity;
import com.lormemex.apps.view.my.MyWalletDepositActivity;
import com.lormemex.apps.view.my.MyWalletDepositDirectlySuccessActivity;
import com.lormemex.apps.view.my.MyWalletRechargeRecordActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import togo.server.TogoServer;
import unnamed.AppConfig2;
import unnamed.MobileApiProtocol;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Set in startBackend and stopped in stopBackend; the two test methods that use it share its
     * data.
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
    public void walletShowsTheServersFiguresAndTheRecords() {
        Backend.logIn(server, "13800000000");
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.shown(map, R.id.main_info).performClick();
        Screens.idle();
        Screens.shown(map, R.id.layout_my_wallet).performClick();
        MyWalletActivity wallet = Screens.next(MyWalletActivity.class);
        // The wallet figures come from the server asynchronously, so the test waits for non-empty
        // balance text; asserting at once would read an empty view.
        Backend.waitUntil(() -> ((TextView) wallet.findViewById(R.id.wallet_balance)).length() > 0);
        assertEquals("500.00元", text(wallet, R.id.wallet_balance));
        // The server amounts are in fen and are shown in yuan: a deposit of 150000 becomes
        // "1500.00元", the same 150000 that the withdrawal test subtracts from.
        assertEquals("1500.00元", text(wallet, R.id.wallet_deposit));
        assertEquals("1张", text(wallet, R.id.wallet_coupon));

        // 充值100元：支付宝未付款，账单里是一笔待到账的充值
        Screens.shown(wallet, R.id.wallet_balance_layout).performClick();
        MyWalletBalanceActivity balance = Screens.next(MyWalletBalanceActivity.class);
        ((EditText) Screens.shown(balance, R.id.balance_recharge_amount)).setText("100");
        Screens.shown(balance, R.id.balance_recharge).performClick();
        Backend.waitUntil(() -> "充值未完成".equals(ShadowToast.getTextOfLatestToast()));
        // Closes the recharge screen before the test carries on from the wallet.
        balance.finish();

        Screens.shown(wallet, R.id.wallet_record_layout).performClick();
        MyWalletRechargeRecordActivity records = Screens.next(MyWalletRechargeRecordActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.account_list);
        // The first load must show exactly one record, the pending recharge. The pull-to-refresh
        // that follows then checks that the entry survives a reload.
        Backend.waitUntil(() -> list.getRefreshableView().getCount() == 1);
        list.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
        Backend.waitUntil(() -> !list.isRefreshing());
        Screens.idle();
        // The whole visible text is the failure message, so a failed run shows what was on screen.
        // The label and the amount are on separate lines.
        assertTrue(Screens.visibleText(records), Screens.visibleText(records).contains("余额充值（待到账）\n+100.00元"));
    }

    @Test
    public void depositRefundIsRefusedWhileAnOrderIsOpenThenAccepted() {
        // This number is not the one the first test uses, so setting this account's deposit to 0
        // leaves the 1500.00 that test asserts untouched.
        Backend.logIn(server, "13600000000");
        // Creates an open order straight through the API and keeps it so it can be cancelled
        // later; the wallet is then opened directly by intent.
        OrderResponse order = Backend.call(MobileApiProtocol.createOrderRequest(101, 39.915, 116.4105));
        MyWalletActivity wallet = (MyWalletActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
        Backend.waitUntil(() -> ((TextView) wallet.findViewById(R.id.wallet_deposit)).length() > 0);
        Screens.shown(wallet, R.id.wallet_deposit_layout).performClick();
        MyWalletDepositActivity deposit = Screens.next(MyWalletDepositActivity.class);

        // 有未结束的订单：服务器的检查拒绝退还（4014）
        applyRefund(deposit);
        Backend.waitUntil(() -> popupText().contains("20天内有用车记录"));
        // The right dialog button closes the refusal before the second try.
        popupButton(R.id.dialog_right).performClick();

        // 订单取消后：确认退还，押金原路退回
        Backend.call(MobileApiProtocol.cancelOrderRequest(order.body.orderId));
        applyRefund(deposit);
        // With no open order, the popup becomes a confirmation. Its right button confirms the
        // refund and opens the success screen.
        Backend.waitUntil(() -> popupText().contains("是否仍然申请退还"));
        popupButton(R.id.dialog_right).performClick();
        MyWalletDepositDirectlySuccessActivity done = Screens.next(MyWalletDepositDirectlySuccessActivity.class);
        assertTrue(Screens.visibleText(done).contains("1500.00"));
        // The server itself must now report a deposit of 0, not just the screen.
        assertEquals(0, Backend.call(MobileApiProtocol.walletInfoRequest()).body.depositAmount);
        // The title bar's right text leaves the success screen for MainActivity.
        Screens.shown(done, R.id.title_bar_right_text).performClick();
        Screens.next(MainActivity.class);
    }

    @Test
    public void aWithdrawalAsksForTheAmountShown() throws Exception {
        // 另起一个后台，别的用例看到的押金不变
        TogoServer own = Backend.start();
        // Points the app's requests at this test's own server instead of the shared one.
        AppConfig2.serverUrl = own.baseUrl();
        try {
            Backend.logIn(own, "13800000000");
            // The cash extra is in fen: 102410 is 1024.10 yuan.
            Activity cash = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyWalletDepositCashActivity.class)
                    .putExtra("cash", 102410L).putExtra("driverLicenseName", "王小明"));
            ((EditText) Screens.shown(cash, R.id.edit_cash_province)).setText("北京");
            ((EditText) Screens.shown(cash, R.id.edit_cash_bank)).setText("招商银行");
            ((EditText) Screens.shown(cash, R.id.edit_cash_account)).setText("6214830100001234");
            Screens.shown(cash, R.id.submit_cash).performClick();
            Screens.next(MyWalletDepositCashSuccessActivity.class);
            // The deposit left is 150000 - 102410 = 47590 fen, the full deposit less the
            // withdrawal.
            assertEquals(150000 - 102410, Backend.call(MobileApiProtocol.walletInfoRequest()).body.depositAmount);
        } finally {
            System.setProperty("TOGO_API_SERVER", server.baseUrl());
            // Stops this server even when an assertion above fails.
            own.stop();
        }
    }

    /**
     * The refund link is a ClickableSpan inside the text, and a click on the TextView would not
     * reach it, so the first span's onClick is called directly. The text must be Spanned and hold
     * at least one ClickableSpan, or the cast or the index throws.
     */
    private static void applyRefund(Activity deposit) {
        TextView link = (TextView) Screens.shown(deposit, R.id.deposit_apply_refund);
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        spans[0].onClick(link);
    }

    /**
     * Returns "" when no popup exists or the latest one is hidden, so waitUntil keeps polling
     * instead of hitting a null. Only the dialog_line1 text is read.
     */
    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return "";
        }
        return ((TextView) popup.getContentView().findViewById(R.id.dialog_line1)).getText().toString();
    }

    /**
     * Expects a popup to exist; call it only after popupText has seen the dialog.
     */
    private static View popupButton(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) Screens.shown(activity, id)).getText().toString();
    }
}
