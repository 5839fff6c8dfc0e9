/*
 * Checks where the app goes on start. If the first-start flag is not cleared, it shows the guide,
 * which ends on log-in; with a stored session it goes straight to the map. One test also checks
 * the guide picture's height on a tall screen. The backend runs once for the class so that the
 * session test can log in.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.accout.LoginActivity;
import com.lormemex.apps.view.splash.GuideActivityNew;
import com.lormemex.apps.view.splash.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import togo.server.TogoServer;
import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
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
    public void firstStartGoesThroughTheGuideToLogIn() {
        // 引导最后一页的按钮一直在做动画：帧时钟只随测试推进
        ShadowChoreographer.setPaused(true);
        // The first-start flag is left as is here, since Robolectric starts each test with fresh
        // preferences, so the splash leads to the guide.
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        GuideActivityNew guide = Screens.next(GuideActivityNew.class);
        assertTrue(Screens.visibleText(guide).contains("地图上查看附近的车辆和网点"));

        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
        // Page index 2, set above, is the third page. Idling lets the page change settle before
        // its text is read.
        Screens.idle();
        assertTrue(Screens.visibleText(guide).contains("停入网点还车，手机支付"));
        // The button on the last page leads to log-in.
        Screens.shown(guide, R.id.iconFrame).performClick();
        Screens.next(LoginActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void onATallScreenTheGuidePicturesKeepTheirProportions() {
        // The qualifiers make a 360 by 800 dp screen. At Robolectric's default medium density one
        // dp is one pixel.
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        GuideActivityNew guide = Screens.next(GuideActivityNew.class);
        // Lets layout finish. A 9:16 picture 360 px wide is 360 * 16 / 9 = 640 px tall, which fits
        // within the 800 px screen.
        Screens.idle();
        // 引导图 9:16，比屏幕宽：占满屏宽，高按图的比例
        assertEquals(360 * 16 / 9, Screens.shown(guide, R.id.img).getLayoutParams().height);
    }

    @Test
    public void startWithAStoredSessionGoesToTheMap() {
        // With a session stored by Backend.logIn and the first-start flag cleared, the splash
        // leads to the map and not to log-in.
        Backend.logIn(server, "13800000000");
        PrefsStore.putBoolean("isFristEnter", "isFristEnter", false);
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        Screens.next(MainActivity.class);
    }
}
