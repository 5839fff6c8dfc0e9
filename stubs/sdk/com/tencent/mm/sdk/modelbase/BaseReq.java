/*
 * Stand-in for the WeChat OpenSDK's request base (com.tencent.mm.sdk.modelbase.BaseReq).
 * The SDK is served only under another package (com.tencent.mm.opensdk) and as an .aar.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also declares abstract getType and checkArgs; this stub has neither.
 */
public abstract class BaseReq {
    public String transaction;
}
