/*
 * Checks the wallet's sub-screens end to end: exchanging coupon codes, the points balance and its
 * records, and issuing an invoice, plus a TipDialog reused for a second message. Each test logs a
 * user in, opens the wallet as a fresh activity, follows its rows with Screens.next, and waits on
 * visible text or list counts. Some checks happen in the form itself and show a toast at once;
 * others need a server reply, shown in a tip dialog or by the screen finishing. The server-side
 * checks go through Backend.call and compare its raw values with what the screens show.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormemex.apps.bean.resp.OrderResponse;
import com.lormemex.apps.view.my.MyBillManagerActivity;
import com.lormemex.apps.view.my.MyBillNewActivity;
import com.lormemex.apps.view.my.MyBillRecordActivity;
import com.lormemex.apps.view.my.MyTubiRecordActivity;
import com.lormemex.apps.view.my.MyWalletActivity;
import com.lormemex.apps.view.my.MyWalletCouponActivity;
import com.lormemex.apps.view.my.MyWalletExchangeCouponActivity;
import com.lormemex.apps.view.my.TubiActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import togo.server.TogoServer;
import unnamed.MobileApiProtocol;
import unnamed.TipDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponTubiInvoiceTest {
    /**
     * One server for the class; the two invoice and points tests share a user, so their data
     * builds up within a run.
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
    public void anExchangedCodeIsListedAnUnknownOneRefused() {
        Backend.logIn(server, "13800000000");
        MyWalletActivity wallet = openWallet();
        Screens.shown(wallet, R.id.wallet_exchange_coupon_layout).performClick();
        MyWalletExchangeCouponActivity exchange = Screens.next(MyWalletExchangeCouponActivity.class);
        // An empty code is refused by the form itself with a toast, so no wait is needed.
        exchangeCode(exchange, "");
        assertEquals("优惠码不能为空！", ShadowToast.getTextOfLatestToast());
        exchangeCode(exchange, "TOGO99");
        // Unknown codes are refused by the server, whose answer appears in a tip dialog rather
        // than a toast.
        Backend.waitUntil(() -> tip().equals("无效的优惠码"));
        // The lower-case code is accepted, so case does not stop a valid code.
        exchangeCode(exchange, "togo10");
        Backend.waitUntil(() -> tip().equals("兑换成功"));
        // Closes the exchange screen so the wallet's next started activity is the coupon list.
        exchange.finish();

        Screens.shown(wallet, R.id.wallet_coupon_layout).performClick();
        MyWalletCouponActivity coupons = Screens.next(MyWalletCouponActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) coupons.findViewById(R.id.coupon_list);
        // Waits for exactly two coupons: the one just exchanged and the user's new-user coupon.
        Backend.waitUntil(() -> list.getRefreshableView().getCount() == 2);
        // One more idle so the rows are laid out before their text is read.
        Screens.idle();
        String shown = Screens.visibleText(coupons);
        assertTrue(shown, shown.contains("满30元减10元") && shown.contains("满30.00元可用") && shown.contains("新用户专享3元券"));
    }

    @Test
    public void aTipShownAgainShowsItsNewMessage() {
        // The dialog only needs a set-up host activity, so a bare Activity is enough.
        TipDialog tip = new TipDialog(Robolectric.buildActivity(Activity.class).setup().get());
        tip.showFor("兑换成功", 0);
        tip.dismiss();
        // Showing the same dialog again must replace the old message, which tip() reads from the
        // latest dialog.
        tip.showFor("无效的优惠码", 0);
        assertEquals("无效的优惠码", tip());
    }

    @Test
    public void anInvoiceLowersTheInvoiceableAmountAndIsInTheRecords() {
        Backend.logIn(server, "13600000000");
        MyWalletActivity wallet = openWallet();
        Screens.shown(wallet, R.id.wallet_invoice_layout).performClick();
        MyBillManagerActivity bills = Screens.next(MyBillManagerActivity.class);
        // This user can invoice 128.00元 at the start; the checks below derive from that.
        assertEquals("128.00元", text(bills, R.id.bill_amount));
        Screens.shown(bills, R.id.new_bill).performClick();
        MyBillNewActivity form = Screens.next(MyBillNewActivity.class);

        // 抬头为空、金额超过可开票金额：表单自己拒绝
        input(form, R.id.bill_new_amount, "50");
        Screens.shown(form, R.id.bill_new_submit).performClick();
        assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
        input(form, R.id.bill_new_title, "北京途歌科技有限公司");
        // 128.01 is one cent over the limit, so the limit check is exact to the cent.
        input(form, R.id.bill_new_amount, "128.01");
        Screens.shown(form, R.id.bill_new_submit).performClick();
        assertEquals("开票金额不能超过可开票金额128.00元", ShadowToast.getTextOfLatestToast());

        input(form, R.id.bill_new_amount, "50");
        input(form, R.id.bill_new_recipient, "赵小刚");
        input(form, R.id.bill_new_address, "北京市朝阳区建国路1号");
        Screens.shown(form, R.id.bill_new_submit).performClick();
        // The form finishes only after the server accepted the invoice.
        Backend.waitUntil(form::isFinishing);
        // 128.00 − 50 = 78.00, shown once the manager screen reloads.
        Backend.waitUntil(() -> text(bills, R.id.bill_amount).equals("78.00元"));
        // The server holds the amount in hundredths: 78.00元 is "7800".
        assertEquals("7800", Backend.call(MobileApiProtocol.userInfoRequest()).body.invoiceAmt);

        Screens.shown(bills, R.id.title_bar_right_text).performClick();
        MyBillRecordActivity records = Screens.next(MyBillRecordActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.bill_record_list);
        // One record, the invoice just issued.
        Backend.waitUntil(() -> list.getRefreshableView().getCount() == 1);
        Screens.idle();
        assertTrue(Screens.visibleText(records).contains("北京途歌科技有限公司\n50.00元"));
    }

    @Test
    public void tubiShowsThePointsAndTheirRecords() {
        // 接力用车：把网点外的车开回网点得500途币，其中一部分抵扣了车费
        Backend.logIn(server, "13600000000");
        // The order starts at a car outside any park.
        OrderResponse order = Backend.call(MobileApiProtocol.createOrderRequest(901, 39.9172, 116.4062));
        Backend.call(MobileApiProtocol.openDoorRequest(901, order.body.orderId));
        // Ending the order at the park is what earns the points reward.
        Backend.call(MobileApiProtocol.finishOrderRequest(901, order.body.orderId, 116.4105, 39.915, "王府井网点", null));
        Backend.call(MobileApiProtocol.pay(901, order.body.orderId));

        MyWalletActivity wallet = openWallet();
        // The wallet's points value must equal the one on the points screen.
        String tubi = text(wallet, R.id.wallet_tubi);
        Screens.shown(wallet, R.id.wallet_tubi_layout).performClick();
        TubiActivity points = Screens.next(TubiActivity.class);
        assertEquals(tubi, text(points, R.id.tubi));
        points.finish();

        Screens.shown(wallet, R.id.wallet_tubi_record_layout).performClick();
        MyTubiRecordActivity records = Screens.next(MyTubiRecordActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.listView);
        // Two records: the order payment and the reward.
        Backend.waitUntil(() -> list.getRefreshableView().getCount() == 2);
        Screens.idle();
        String shown = Screens.visibleText(records);
        assertTrue(shown, shown.contains("订单支付") && shown.contains("接力用车奖励\n+5.00元"));
    }

    /** 我的钱包，如侧边菜单打开它 */
    private static MyWalletActivity openWallet() {
        MyWalletActivity wallet = (MyWalletActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
        // A non-empty balance marks the wallet's data as loaded.
        Backend.waitUntil(() -> text(wallet, R.id.wallet_balance).length() > 0);
        return wallet;
    }

    private static void exchangeCode(Activity exchange, String code) {
        input(exchange, R.id.activity_my_wallet_exchange_code, code);
        Screens.shown(exchange, R.id.activity_my_wallet_exchange_code_button).performClick();
    }

    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is showing, so waits keep polling.
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static void input(Activity activity, int id, String value) {
        ((EditText) Screens.shown(activity, id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        // Screens.shown is used so reading a hidden view fails.
        return ((TextView) Screens.shown(activity, id)).getText().toString();
    }
}
