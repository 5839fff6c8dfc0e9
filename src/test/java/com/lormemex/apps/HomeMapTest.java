/*
 * Tests the main map screen: which parks are marked around the user's position, the car panel of a
 * tapped park, the park-level tabs, and the level kept across a location change. A separate car
 * search map and an ad page are also checked. Positions are fed through Robolectric's
 * LocationManager shadow. Each moveTo waits until the app's map controller has taken the fix, so
 * the checks that follow see the new position. Park markers are read from the map's overlays, and
 * only those with extra info count. Marker taps are ignored for 2 s of wall time after the map is
 * built and between taps, so the test sleeps in real time there.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.SimpleAdActivity;
import com.lormemex.apps.view.car.CarSearchActivity;
import com.lormemex.apps.view.splash.SplashActivity;
import com.lormemex.framework.widget.HorizonListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import togo.server.TogoServer;
import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    /**
     * Shared by every test in the class.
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
    public void parksNearTheUserAndTheCarsOfOnePark() {
        MainActivity main = mapOfALoggedInUser();
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();

        // 在王府井与天安门东两网点之间：5 公里内的一级网点是这两个和国贸
        moveTo(main, 39.9120, 116.4070);
        // Three level-one parks lie within 5 km of this fix.
        Backend.waitUntil(() -> markers(map).size() == 3);
        // Positions are listed in overlay order, as "lat,lng" pairs joined by ", ".
        assertEquals("[39.915,116.4105, 39.9085,116.403, 39.909,116.46]", positions(map));
        // The map is centred on the user's latitude.
        assertEquals(39.9120, map.getMapStatus().target.latitude, 1e-9);

        // 点王府井网点：它的车排进选车面板
        map.performMarkerClick(markers(map).get(0));
        HorizonListView cars = (HorizonListView) main.findViewById(R.id.relay_list);
        Backend.waitUntil(() -> cars.isShown() && cars.getChildCount() > 0);
        // Exactly three cars at this park, all of them listed below.
        assertEquals(3, cars.getChildCount());
        String panel = Screens.visibleText(main);
        assertTrue(panel, panel.contains("王府井网点") && panel.contains("京AD10231") && panel.contains("北汽 EU260")
                && panel.contains("京AD10898"));

        // 找车按钮按下后三秒不能再按，三秒后（主线程上）恢复
        Screens.shown(main, R.id.btn_relay_nearcars).performClick();
        // Disabled at once on click; re-enabled after 3 s of the fake clock.
        assertFalse(main.findViewById(R.id.btn_relay_nearcars).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(main.findViewById(R.id.btn_relay_nearcars).isEnabled());

        // 收起面板，点第三个网点（国贸）再收起，换到只有两个网点的二级
        main.onBackPressed();
        Screens.sleep(2000); // 两次点标记至少隔 2 秒（墙上时钟）
        // Marker 2 is the third park listed, at 39.909,116.46.
        map.performMarkerClick(markers(map).get(2));
        Backend.waitUntil(() -> cars.isShown() && Screens.visibleText(main).contains("国贸网点"));
        main.onBackPressed();
        // Switches to level-two parks, which gives a different set of two markers.
        Screens.shown(main, R.id.btn_two_level_park).performClick();
        Backend.waitUntil(() -> markers(map).size() == 2);
        assertEquals("[39.912,116.418, 39.9365,116.4475]", positions(map));
    }

    @Test
    public void aLocationChangeKeepsTheChosenParkLevel() {
        MainActivity main = mapOfALoggedInUser();
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        moveTo(main, 39.9120, 116.4070);
        Backend.waitUntil(() -> markers(map).size() == 3);
        Screens.shown(main, R.id.btn_two_level_park).performClick();
        Backend.waitUntil(() -> markers(map).size() == 2);

        // 十秒后（定位每 10 秒一报）走了二百多米：地图按二级重画，二级的页签仍选中（下次刷新也按它）
        Marker before = markers(map).get(0);
        // The app's location poll runs every 10 s on the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 0.002 degrees of latitude north, about 220 m, enough to trigger a redraw.
        moveTo(main, 39.9140, 116.4080);
        // A new marker object proves the map was redrawn, not just left as it was.
        Backend.waitUntil(() -> markers(map).size() == 2 && markers(map).get(0) != before);
        assertEquals("[39.912,116.418, 39.9365,116.4475]", positions(map));
        // The level-two tab stays selected, so the next refresh also uses level two.
        assertTrue(main.findViewById(R.id.btn_two_level_park).isSelected());
        assertFalse(main.findViewById(R.id.btn_one_level_park).isSelected());
    }

    @Test
    public void carSearchPutsTheFoundPlacesOnItsMap() {
        // The search screen is built on its own; it has no link to the main map.
        CarSearchActivity search = Robolectric.buildActivity(CarSearchActivity.class).setup().get();
        BaiduMap map = ((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.map)).getBaiduMap();
        ((TextView) search.findViewById(R.id.searchkey)).setText("中关村");
        Screens.shown(search, R.id.btn_search).performClick();
        // Four places found for the query, each as a marker.
        Backend.waitUntil(() -> markers(map).size() == 4);
        assertEquals("[39.9493,116.329, 39.965,116.323, 39.976,116.324, 39.9835,116.316]", positions(map));

        ((TextView) search.findViewById(R.id.searchkey)).setText("火星基地");
        Screens.shown(search, R.id.btn_search).performClick();
        Backend.waitUntil(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        // A failed search leaves the previous markers on the map.
        assertEquals(4, markers(map).size());
    }

    @Test
    public void anAdPageWithoutAddressOrTitleOpens() {
        // Null data must still open the ad page.
        SimpleAdActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), null);
        SimpleAdActivity ad = Screens.next(SimpleAdActivity.class);
        Screens.shown(ad, R.id.back_btn).performClick();
        assertTrue(ad.isFinishing());
    }

    /** Logged in, the app starts through the splash to the map. */
    private static MainActivity mapOfALoggedInUser() {
        Backend.logIn(server, "13800000000");
        PrefsStore.putBoolean("isFristEnter", "isFristEnter", false);
        // InitActivity starts the splash, which leads to MainActivity.
        Robolectric.buildActivity(InitActivity.class).setup();
        Screens.next(SplashActivity.class);
        MainActivity main = Screens.next(MainActivity.class);
        // 地图建好后 2 秒内（墙上时钟）不理会点标记
        Screens.sleep(2000);
        // Idles after the real sleep so the map's pending work runs.
        Screens.idle();
        return main;
    }

    /** The device reports a new position (the location stand-in reads Android's LocationManager); the map takes it. */
    private static void moveTo(MainActivity main, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The elapsed time comes from Robolectric's SystemClock, so the fix counts as current.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Waits until the app's own map controller holds the new latitude.
        Backend.waitUntil(() -> main.mapController.getMyLatLng().latitude == latitude);
    }

    private static List<Marker> markers(BaiduMap map) {
        List<Marker> parks = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            // Only markers carrying extra info count as parks; other overlays are left out.
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null) {
                parks.add((Marker) overlay);
            }
        }
        return parks;
    }

    /**
     * Makes one comparable string of the park positions in overlay order.
     */
    private static String positions(BaiduMap map) {
        List<String> list = new ArrayList<>();
        for (Marker marker : markers(map)) {
            list.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return list.toString();
    }
}
