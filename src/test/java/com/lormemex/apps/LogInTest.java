/*
 * Drives sign-in end to end under Robolectric against a backend started once for the class. Each
 * test either launches the app or builds a screen from an Intent, fills fields and presses buttons
 * through Screens, and then waits for the next activity the app starts. SMS codes are read back
 * from the server object, so no test has to guess a code. The two deposit tests stop at the
 * payment hand-off. One checks that the page stays put when nothing is paid; the other feeds a
 * WeChat result to PayManager and follows the result screen to the map.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormemex.apps.view.CommonImgZoomActivity;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.accout.CreditAuthActivity;
import com.lormemex.apps.view.accout.DriverLicenseBindActivity;
import com.lormemex.apps.view.accout.ImproveUserInfoActivity;
import com.lormemex.apps.view.accout.LoginActivity;
import com.lormemex.apps.view.my.MyWalletRechargeResultActivity;
import com.lormemex.apps.view.splash.SplashActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.Before;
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
import unnamed.PayManager;
import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    /**
     * Set in startBackend and stopped in stopBackend, so every test in the class talks to one
     * server whose state carries over from test to test.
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

    @Before
    public void noMapOpen() {
        // 前一个测试打开的地图页不会被销毁
        MainActivity.isActive = false;
    }

    /**
     * Reaches log-in as a returning install would. Clearing the first-start flag skips the guide,
     * so InitActivity leads to the splash and the splash leads to log-in. Screens.next fails if
     * any other screen comes instead.
     */
    private static LoginActivity startAtLogIn() {
        PrefsStore.putBoolean("isFristEnter", "isFristEnter", false);
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        return Screens.next(LoginActivity.class);
    }

    /**
     * Screens.shown fails when no visible view has the id, so a field on a hidden page is never
     * filled by mistake.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) Screens.shown(activity, id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        Screens.shown(activity, id).performClick();
    }

    @Test
    public void newUserLogsInThroughProfileLicenceAndDepositToTheMap() {
        String phone = "13700000001";
        LoginActivity login = startAtLogIn();
        type(login, R.id.login_phone, phone);
        click(login, R.id.login_get_code);
        // The code reaches the server on a network thread, so the test waits until the server has
        // recorded it before reading it back.
        Backend.waitUntil(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.login_code, server.lastSmsCode(phone));
        click(login, R.id.login_submit);

        ImproveUserInfoActivity improve = Screens.next(ImproveUserInfoActivity.class);
        // The phone is stored locally as soon as log-in succeeds, before the profile is filled in.
        assertEquals(phone, AppConfig2.getPhone());
        type(improve, R.id.input_nickname, "小红");
        type(improve, R.id.input_email, "xh@example.com");
        click(improve, R.id.submit_done_userinfo);

        DriverLicenseBindActivity bind = Screens.next(DriverLicenseBindActivity.class);
        assertEquals("小红", AppConfig2.userInfo.nikeName);
        click(bind, R.id.photo_upload_btn);
        Screens.pickPhoto(bind);
        // The submit button turns enabled only after the picked photo has been handled, which
        // happens asynchronously.
        Backend.waitUntil(() -> Screens.shown(bind, R.id.upload_submit).isEnabled());
        // Opening the zoomed picture builds another activity, but the test keeps working on the
        // bind screen object, so the upload is still submitted from there.
        click(bind, R.id.drivinglicense_img);
        Screens.next(CommonImgZoomActivity.class);
        click(bind, R.id.upload_submit);

        CreditAuthActivity credit = Screens.next(CreditAuthActivity.class);
        // 驾照已上传，等待审核
        assertEquals(2, Backend.call(MobileApiProtocol.driverLicenseRequest()).body.status);
        Backend.waitUntil(() -> Screens.visibleText(credit).contains("充值租车押金（1500.00元）"));
        // Pays with the option selected by default. Nothing completes that payment, so no new
        // screen may start within two seconds.
        click(credit, R.id.recharge_val);
        // 支付宝未付款：留在本页
        assertEquals(null, Screens.next(2000));
        // The title bar's right text leaves the deposit page for the map without paying.
        click(credit, R.id.title_bar_right_text);
        Screens.next(MainActivity.class);
    }

    @Test
    public void depositPaidByWeChatShowsTheResultThenTheMap() {
        Backend.logIn(server, "13900000000");
        CreditAuthActivity credit = (CreditAuthActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), CreditAuthActivity.class));
        Backend.waitUntil(() -> Screens.visibleText(credit).contains("充值租车押金（1500.00元）"));
        // Set before the WeChat option is tapped, so the app sees WeChat as installed when it
        // takes the payment path.
        WXAPIFactory.setWeChatInstalled(true);
        click(credit, R.id.select_recharge_wxpay_lay);
        click(credit, R.id.recharge_val);
        // The recharge tap creates PayManager. Result code 0 is then delivered as if WeChat had
        // answered, and the test expects the result screen for it.
        Backend.waitUntil(() -> PayManager.getInstance() != null);
        PayManager.getInstance().notifyResult(0);
        MyWalletRechargeResultActivity result = Screens.next(MyWalletRechargeResultActivity.class);
        // The result screen shows the same 1500.00 as the deposit, with a yuan sign.
        assertTrue(Screens.visibleText(result).contains("￥1500.00"));
        click(result, R.id.title_bar_right_text);
        Screens.next(MainActivity.class);
    }

    @Test
    public void refusesAnEmptyPhoneWithoutARequestAndAWrongCodeWithTheServersMessage() {
        // 重新登录时带入手机号
        LoginActivity login = (LoginActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phone", "13800000000"));
        // The phone passed as the Intent extra appears pre-filled in the phone field.
        assertEquals("13800000000", ((TextView) Screens.shown(login, R.id.login_phone)).getText().toString());

        type(login, R.id.login_phone, "");
        View getCode = Screens.shown(login, R.id.login_get_code);
        // An empty phone is rejected on the screen with a toast.
        getCode.performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_code, "123456");
        click(login, R.id.login_submit);
        // Lets up to one second pass with the looper and network threads running, so any request
        // that had been sent would have been answered by now.
        Screens.next(1000);
        // 没有发出请求：服务器的“手机号码格式不正确”没有出现
        assertFalse(ShadowToast.showedToast("手机号码格式不正确"));
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        // The get-code button is still enabled after the rejected attempt.
        assertTrue(getCode.isEnabled());

        type(login, R.id.login_phone, "13800000000");
        getCode.performClick();
        Backend.waitUntil(() -> server.lastSmsCode("13800000000") != null);
        String code = server.lastSmsCode("13800000000");
        // Changes only the first digit so the typed code surely differs: 123456 becomes 223456,
        // and 987654 becomes 187654.
        type(login, R.id.login_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(login, R.id.login_submit);
        // The server's message for the wrong code comes back as a toast.
        Backend.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code opens no screen within one second and leaves log-in open.
        assertEquals(null, Screens.next(1000));
        assertFalse(login.isFinishing());
    }
}
