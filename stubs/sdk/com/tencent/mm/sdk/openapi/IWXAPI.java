/*
 * Stand-in for the WeChat OpenSDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app with WeChat; false when WeChat is not there. */
    boolean registerApp(String appId);

    /** Hands a share or pay request to WeChat; false when it was not sent. */
    boolean sendReq(BaseReq req);
}
