/*
 * Checks the mobile API request calls against a TogoServer started once for the class. The calls
 * cover an SMS-code login, a request with an unknown token, and the app log after an answer. A
 * ReauthCounter subscribed on the default EventBus counts NeedReauthEvent posts. Each test removes
 * it in finally, so no counter stays on the shared bus for later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lormemex.apps.Backend;
import com.lormemex.apps.bean.resp.UserBaseResponse;
import com.lormemex.apps.bean.resp.UserInfoResponse;
import com.lormemex.apps.bean.resp.VerifiCodeInfoResponse;
import com.lormemex.apps.bean.resp.WithdrawApplyCheckResponse;
import com.lormemex.apps.event.NeedReauthEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import de.greenrobot.event.EventBus;
import togo.server.TogoServer;

@RunWith(RobolectricTestRunner.class)
public class MobileApiProtocolTest {
    private static final String PHONE = "13800000000";
    private static TogoServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    public static class ReauthCounter {
        public int count;

        /**
         * EventBus finds this public handler by its onEventMainThread name and calls it on the
         * main thread.
         */
        public void onEventMainThread(NeedReauthEvent event) {
            count++;
        }
    }

    @Test
    public void logInWithSmsCodeThenReadUserInfo() {
        ReauthCounter reauth = new ReauthCounter();
        EventBus.getDefault().register(reauth);
        try {
            VerifiCodeInfoResponse sent = Backend.call(MobileApiProtocol.verifyCodeRequest(PHONE));
            assertEquals("0000", sent.retCode);
            String code = server.lastSmsCode(PHONE);

            // Picks a wrong code that is sure to differ from the real one: "111111" when the real
            // code is "000000", otherwise "000000".
            String wrong = code.equals("000000") ? "111111" : "000000";
            UserBaseResponse refused = Backend.call(MobileApiProtocol.loginRequest(PHONE, wrong));
            assertNotEquals("0000", refused.retCode);
            assertTrue(refused.retMsg.length() > 0);

            UserBaseResponse login = Backend.call(MobileApiProtocol.loginRequest(PHONE, code));
            assertEquals("0000", login.retCode);
            // Stores the login token globally; the next test shows the user-info call depends on
            // it, since an unknown token gives 1001.
            AppConfig2.token = login.body.token;

            UserInfoResponse info = Backend.call(MobileApiProtocol.userInfoRequest());
            assertEquals("0000", info.retCode);
            assertEquals(PHONE, info.body.mobileNo);
            assertEquals("小明", info.body.nikeName);
            // 登录流程中的错误不要求重新登录
            assertEquals(0, reauth.count);
        } finally {
            EventBus.getDefault().unregister(reauth);
        }
    }

    @Test
    public void anUnknownTokenAsksToLogInAgain() {
        ReauthCounter reauth = new ReauthCounter();
        EventBus.getDefault().register(reauth);
        try {
            AppConfig2.token = "no-such-token";
            UserInfoResponse info = Backend.call(MobileApiProtocol.userInfoRequest());
            assertEquals("1001", info.retCode);
            // The event is delivered on the main thread after the call returns, so the test waits
            // for it. It then requires exactly one event, not one for each retry.
            Backend.waitUntil(() -> reauth.count > 0);
            assertEquals(1, reauth.count);
        } finally {
            EventBus.getDefault().unregister(reauth);
        }
    }

    @Test
    public void answersAreNotWrittenToTheLog() {
        Backend.logIn(server, PHONE);
        WithdrawApplyCheckResponse check = Backend.call(MobileAccountProtocol.withdrawApplyCheckRequest());
        assertEquals("0000", check.retCode);
        // Fails on any log message containing "retCode", that is, on any raw answer written to the
        // log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // 登录令牌、驾照姓名等应答内容
            assertFalse(item.msg, item.msg.contains("retCode"));
        }
    }
}
