/*
 * Stand-in for the WeChat OpenSDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
 * WeChat share and pay are outside sign-in/billing services: the device has no WeChat, so
 * nothing is registered or sent (a pay request is not paid). Only a test's own call to
 * setWeChatInstalled(true) lets requests be sent; a payment's result still comes from the app's
 * pay-result entry (PayManager.notifyResult), as WeChat would report it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static boolean weChatInstalled;

    /** For tests only: whether the device has WeChat to take requests. */
    public static void setWeChatInstalled(boolean installed) {
        weChatInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return weChatInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Ignores req, which the SDK checks and refuses when invalid.
                return weChatInstalled;
            }
        };
    }
}
