/*
 * Checks that the application built from the manifest has loaded its settings, and that onCreate
 * takes the login token from the "common" preferences.
 */
package com.lormemex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig2;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsFromManifestAndLoadsSettings() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // 服务器地址来自随应用发布的配置文件（运行环境可用同名系统属性改写）
        assertEquals(System.getProperty("TOGO_API_SERVER", "http://localhost:8080"), AppConfig2.serverUrl);
        // The SMS wait is kept in milliseconds: 60 * 1000 = 60000.
        assertEquals(60 * 1000L, AppConfig2.smsWaitTime);

        // 登录 Token 来自偏好设置
        app.getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("token", "T-1").commit();
        // Robolectric already ran onCreate before the test, so it is run again after the
        // synchronous commit, letting it pick up the stored token.
        app.onCreate();
        assertEquals("T-1", AppConfig2.token);
        assertTrue(AppConfig2.versionName.length() > 0);
    }
}
