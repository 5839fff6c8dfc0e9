/*
 * Stand-in for the WeChat OpenSDK's pay request (com.tencent.mm.sdk.modelpay.PayReq),
 * the order signed by the pay server that WeChat is asked to pay.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
