/*
 * Covers the profile pages reached from the map's side menu: editing the nickname and avatar,
 * sending feedback and logging out, changing the account phone and email, and uploading a driving
 * licence. Each test first logs a user in through Backend, so startAtTheMenu finds a stored
 * session and the splash leads to the map. Edits go through the app's screens and are checked both
 * on screen and on the server through serverUser. When a child screen returns a result, the test
 * waits for it to finish and hands the result to the parent through its shadow, because separately
 * built activities do not pass results to each other.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.lormemex.apps.bean.UserInfo;
import com.lormemex.apps.view.CommonImgZoomActivity;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.accout.LoginActivity;
import com.lormemex.apps.view.my.MyDriveLicenseManagerActivity;
import com.lormemex.apps.view.my.MyDriverLicenseAuthActivity;
import com.lormemex.apps.view.my.MySetupAccoutActivity;
import com.lormemex.apps.view.my.MySetupPhoneAuthMethodActivity;
import com.lormemex.apps.view.my.MyUserInfoActivity;
import com.lormemex.apps.view.my.MyUserInfoModifyActivity;
import com.lormemex.apps.view.other.SetupActivity;
import com.lormemex.apps.view.splash.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import togo.server.TogoServer;
import unnamed.AppConfig2;
import unnamed.MobileApiProtocol;
import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static TogoServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** The app started with a stored session, its side menu open. */
    private static MainActivity startAtTheMenu() {
        // Needs a Backend.logIn beforehand. Clearing the first-start flag skips the guide, and
        // tapping main_info opens the side menu on the map screen that is returned.
        PrefsStore.putBoolean("isFristEnter", "isFristEnter", false);
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        MainActivity main = Screens.next(MainActivity.class);
        click(main, R.id.main_info);
        return main;
    }

    private static UserInfo serverUser() {
        // Reads the profile from the server, not from AppConfig2, so the checks see what was
        // actually saved there.
        return Backend.call(MobileApiProtocol.userInfoRequest()).body;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) Screens.shown(activity, id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) Screens.shown(activity, id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        Screens.shown(activity, id).performClick();
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheScreen() {
        Backend.logIn(server, "13800000000");
        click(startAtTheMenu(), R.id.layout_my_user_info);
        MyUserInfoActivity info = Screens.next(MyUserInfoActivity.class);
        // The info screen shows the nickname the server holds for the logged-in user.
        assertEquals("小明", text(info, R.id.tvNickName));

        click(info, R.id.nickNameLayout);
        MyUserInfoModifyActivity modify = Screens.next(MyUserInfoModifyActivity.class);
        assertEquals("小明", text(modify, R.id.input));
        // An empty nickname is refused on the screen: a toast appears and the edit page stays
        // open.
        type(modify, R.id.input, "");
        click(modify, R.id.title_bar_right_text);
        assertEquals("输入为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        type(modify, R.id.input, "明明");
        click(modify, R.id.title_bar_right_text);
        Backend.waitUntil(modify::isFinishing);
        ShadowActivity shadow = shadowOf(info);
        // Hands the edit page's result to the info screen, which then shows the new nickname.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("明明", text(info, R.id.tvNickName));
        assertEquals("明明", serverUser().nikeName);

        // 头像：从相册选取后上传
        click(info, R.id.user_head_layout);
        // Tapping the avatar row shows the photo dialog, and pickPhoto answers it with a generated
        // image.
        Screens.pickPhoto(info);
        Backend.waitUntil(() -> "用户头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server now holds a photo for the user.
        assertTrue(serverUser().photo.length() > 0);
    }

    @Test
    public void logOutThenTheNextStartShowsLogIn() {
        Backend.logIn(server, "13900000000");
        MainActivity main = startAtTheMenu();
        click(main, R.id.layout_my_settings);
        SetupActivity setup = Screens.next(SetupActivity.class);
        // Feedback must be accepted before logging out, as the thanks toast shows.
        type(setup, R.id.setup_feedback, "车很干净");
        click(setup, R.id.setup_feedback_submit);
        Backend.waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));

        // Logging out opens log-in and also finishes the map underneath.
        click(setup, R.id.setup_logout);
        Screens.next(LoginActivity.class);
        assertTrue(main.isFinishing());
        // A fresh start now lands on log-in, so logging out removed the stored session.
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        Screens.next(LoginActivity.class);
    }

    @Test
    public void accountPhoneChangedWithTheNewPhonesCodeLogsInAndEmailChanged() {
        Backend.logIn(server, "13600000000");
        click(startAtTheMenu(), R.id.layout_my_settings);
        click(Screens.next(SetupActivity.class), R.id.setup_account);
        MySetupAccoutActivity account = Screens.next(MySetupAccoutActivity.class);
        // The account phone is shown with its middle four digits masked.
        assertEquals("136****0000", text(account, R.id.account));
        click(account, R.id.setup_phone);
        MySetupPhoneAuthMethodActivity phone = Screens.next(MySetupPhoneAuthMethodActivity.class);
        // The new number gets its own SMS code, read back from the server. Submitting it closes
        // the page and makes the new number the locally stored phone.
        type(phone, R.id.phone_new, "13500000005");
        click(phone, R.id.phone_send_code);
        Backend.waitUntil(() -> server.lastSmsCode("13500000005") != null);
        type(phone, R.id.phone_code, server.lastSmsCode("13500000005"));
        click(phone, R.id.phone_submit);
        Backend.waitUntil(phone::isFinishing);
        assertEquals("13500000005", AppConfig2.getPhone());

        click(account, R.id.setup_email);
        MyUserInfoModifyActivity modify = Screens.next(MyUserInfoModifyActivity.class);
        assertEquals("xiaogang@example.com", text(modify, R.id.input));
        // An address without a dot in its domain is rejected with a format toast, and the same
        // page then takes the corrected address.
        type(modify, R.id.input, "xg@example");
        click(modify, R.id.title_bar_right_text);
        Backend.waitUntil(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.input, "xg@example.com");
        click(modify, R.id.title_bar_right_text);
        Backend.waitUntil(modify::isFinishing);
        ShadowActivity shadow = shadowOf(account);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("xg@example.com", text(account, R.id.email));

        // Logging in again with the new phone reaches the same account, whose profile, now loaded
        // locally, holds the changed email.
        Backend.logIn(server, "13500000005");
        assertEquals("xg@example.com", AppConfig2.userInfo.email);
    }

    @Test
    public void uploadedLicenceIsUnderReview() {
        Backend.logIn(server, "13700000003");
        // Gives the new user a nickname and email through the API, then refreshes the local copy
        // from the server, so the app starts with a complete profile.
        Backend.call(MobileApiProtocol.updateUserInfoRequest(new Object[]{"nikeName", "小李", "email", "xl@example.com"}));
        AppConfig2.setUserInfo(serverUser());
        MainActivity main = startAtTheMenu();
        click(main, R.id.layout_my_driving_license);
        MyDriveLicenseManagerActivity manager = Screens.next(MyDriveLicenseManagerActivity.class);
        // The manager reports that no licence has been verified yet.
        Backend.waitUntil(() -> Screens.visibleText(manager).contains("您还没有认证驾照"));
        click(manager, R.id.license_goto_auth);
        MyDriverLicenseAuthActivity auth = Screens.next(MyDriverLicenseAuthActivity.class);
        click(auth, R.id.license_take_photo);
        Screens.pickPhoto(auth);
        // The upload button turns enabled only after the picked photo has been handled.
        Backend.waitUntil(() -> Screens.shown(auth, R.id.license_upload).isEnabled());
        // The zoom screen is opened and left behind, and the test keeps using the auth screen
        // object.
        click(auth, R.id.license_auth_image);
        Screens.next(CommonImgZoomActivity.class);
        click(auth, R.id.license_upload);
        Backend.waitUntil(auth::isFinishing);

        // The map stays alive under the finished pages, so the same menu item reopens the manager,
        // which now reports the licence as under review.
        click(main, R.id.layout_my_driving_license);
        MyDriveLicenseManagerActivity again = Screens.next(MyDriveLicenseManagerActivity.class);
        Backend.waitUntil(() -> Screens.visibleText(again).contains("驾照审核中，请耐心等待"));
    }
}
