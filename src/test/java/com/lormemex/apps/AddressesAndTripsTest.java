/*
 * Drives the favourite-address manager and the trip record screens under Robolectric against a
 * backend server shared by the whole class. Each test logs a phone number in, opens the real
 * activities, and waits on visible text with Backend.waitUntil. It then checks the server's own
 * data through Backend.call, so each result is proven both on screen and in storage. The
 * place-search screen is started by hand in pickPlace, and its result is handed back to the
 * manager, because Robolectric only records activities started for a result.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.lormemex.apps.bean.resp.ConfirmPayResponse;
import com.lormemex.apps.bean.resp.FavoriteAddressResponse;
import com.lormemex.apps.view.AdActivity;
import com.lormemex.apps.view.my.MyFavAddressManagerActivity;
import com.lormemex.apps.view.my.MyUseCarRecordActivity;
import com.lormemex.apps.view.my.MyUseCarRecordDetailActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import togo.server.TogoServer;
import unnamed.ApiUrls;
import unnamed.MobileApiProtocol;

@RunWith(RobolectricTestRunner.class)
public class AddressesAndTripsTest {
    /**
     * One server for both tests; Backend.start points the TOGO_API_SERVER system property at its
     * base URL, so the app's requests reach it.
     */
    private static TogoServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Backend.start binds port 0, so a free port is chosen each run.
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void favouriteAddressesAddAndDeleteThroughTheScreens() {
        // The session (token and user info) is stored before the manager starts, so its first list
        // load runs logged in.
        Backend.logIn(server, "13800000000");
        Activity manager = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyFavAddressManagerActivity.class));
        // 地址列表到了，加载层收起
        Backend.waitUntil(() -> !manager.findViewById(R.id.fav_loading).isShown());

        // 家：搜“天安门”，选天安门广场
        Screens.shown(manager, R.id.fav_home_layout).performClick();
        // Tapping the home row must have asked for a place with request code 1; pickPlace asserts
        // this.
        pickPlace(manager, 1, "天安门");
        // The home row shows the place name and its district address on two lines, so the wait
        // matches both joined by a newline.
        Backend.waitUntil(() -> Screens.visibleText(manager).contains("天安门广场\n东城区东长安街"));
        // Reads the favourites straight from the server to prove the choice was saved and not just
        // drawn.
        FavoriteAddressResponse onServer = Backend.call(MobileApiProtocol.myFavoriteAddressRequest());
        assertEquals("天安门广场", onServer.body.home.address);
        assertEquals(39.9151, onServer.body.home.latitude, 1e-9);
        assertEquals(116.4039, onServer.body.home.longitude, 1e-9);

        // 标题栏的“+”：加一个北京站，再删掉
        Screens.shown(manager, R.id.title_bar_right_button).performClick();
        // The title-bar "+" opens the same search with request code 3, which tells it apart from
        // the home slot's 1.
        pickPlace(manager, 3, "北京站");
        Backend.waitUntil(() -> Screens.visibleText(manager).contains("北京站\n东城区毛家湾胡同甲13号"));
        // selfDef[0] is the only custom entry here; the length check after deletion confirms there
        // was just one.
        assertEquals("北京站", Backend.call(MobileApiProtocol.myFavoriteAddressRequest()).body.selfDef[0].address);
        Screens.shown(manager, R.id.fav_item_delete).performClick();
        // Deletion is asynchronous; waiting for the name to leave the screen ensures the server
        // call finished before the check below.
        Backend.waitUntil(() -> !Screens.visibleText(manager).contains("北京站"));
        onServer = Backend.call(MobileApiProtocol.myFavoriteAddressRequest());
        assertEquals(0, onServer.body.selfDef.length);
        // Removing the custom entry must leave the home address untouched.
        assertEquals("天安门广场", onServer.body.home.address);
    }

    @Test
    public void theTripListAndDetailAfterAnOrderTheServerFinished() {
        // A different user from the favourites test keeps the two tests' orders and addresses
        // apart.
        Backend.logIn(server, "13600000000");
        String orderId = Backend.call(MobileApiProtocol.createOrderRequest(101, 39.9150, 116.4105)).body.orderId;
        Backend.call(MobileApiProtocol.openDoorRequest(101, orderId));
        // finishOrderRequest takes longitude before latitude, the reverse of createOrderRequest;
        // the bill is kept to compare its totalMoney with the detail screen.
        ConfirmPayResponse bill = Backend.call(MobileApiProtocol.finishOrderRequest(101, orderId, 116.4105, 39.9150, "", ""));
        // The payment must answer retCode "0000" before any screen is opened, so the new trip is
        // listed as paid.
        assertEquals("0000", Backend.call(MobileApiProtocol.executePaymentRequest(101, orderId, null, 0, null, null)).retCode);

        Activity records = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyUseCarRecordActivity.class));
        Backend.waitUntil(() -> Screens.visibleText(records).contains("订单编号：" + orderId));
        assertTrue(Screens.visibleText(records).contains("北汽 EV160\n京AD10231"));
        // The first row is the order just made, so its detail must show the same order number.
        Screens.shown(records, R.id.item).performClick();
        Activity detail = Screens.next(MyUseCarRecordDetailActivity.class);
        Backend.waitUntil(() -> Screens.visibleText(detail).contains("订单编号：" + orderId));
        String text = Screens.visibleText(detail);
        // Passing the whole screen text as the message makes a failure show what was actually
        // displayed.
        assertTrue(text, text.contains(bill.body.totalMoney + "(余额支付)"));
        assertTrue(text, text.contains("应付金额：\n" + bill.body.totalMoney + "\n实付金额：\n" + bill.body.totalMoney));

        // 更早的一次行程（种子数据）有一条未处理的违章：详情里列出，“违章记录”打开违章处理网页
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.listView)).getRefreshableView();
        list.getChildAt(1).findViewById(R.id.item).performClick();
        Activity earlier = Screens.next(MyUseCarRecordDetailActivity.class);
        // The seeded trip's order number starts with "900", which tells its detail apart from the
        // one opened before.
        Backend.waitUntil(() -> Screens.visibleText(earlier).contains("订单编号：900"));
        text = Screens.visibleText(earlier);
        assertTrue(text, text.contains("违章记录\n2026-11-20 10:32:00\n北京市东城区东长安街与南池子大街交叉口\n机动车违反禁止标线指示\n未处理"));
        View illegalTitle = Screens.shown(earlier, R.id.tvIllegalTitle);
        // Checks the title has real size after layout, not only that it is marked visible.
        assertTrue(illegalTitle.getWidth() > 0 && illegalTitle.getHeight() > 0);
        illegalTitle.performClick();
        Activity web = Screens.next(AdActivity.class);
        // The violation page is opened with ApiUrls.getIllegalUrl() in the "url" extra.
        assertEquals(ApiUrls.getIllegalUrl(), web.getIntent().getStringExtra("url"));
        assertTrue(Screens.visibleText(web).contains("违章处理"));
    }

    /** On the place search the manager opened (for a result): type a name, choose the first place listed. */
    private static void pickPlace(Activity manager, int requestCode, String name) {
        // Consumes the start the manager queued; its request code tells which slot the result will
        // fill.
        ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Robolectric does not launch started activities, so the search screen is built from the
        // recorded intent.
        Activity search = Screens.start(started.intent);
        AutoCompleteTextView input = search.findViewById(R.id.desc);
        input.setText(name);
        // Suggestions arrive asynchronously from the search, so the dropdown is opened only once
        // the adapter has entries.
        Backend.waitUntil(() -> input.getAdapter().getCount() > 0);
        // 候选列表随结果弹出（测试里窗口没有焦点，替用户打开）
        input.showDropDown();
        Backend.waitUntil(input::isPopupShowing);
        // Selecting row 0 and then performCompletion acts like a user tapping the first
        // suggestion.
        input.setListSelection(0);
        input.performCompletion();
        assertTrue(search.isFinishing());
        // Hands the search screen's result code and intent back to the manager, which Robolectric
        // will not do by itself.
        shadowOf(manager).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }
}
