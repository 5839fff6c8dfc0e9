/*
 * Recharge payment parameters: app, partner and prepay ids, nonce, timestamp, sign and payInfo,
 * plus fundRecordId, all strings.
 */
package com.lormemex.apps.bean;

public class RechargeInfo {
    public String appId;
    public String exPackage;
    public String fundRecordId;
    public String nonceStr;
    public String partnerId;
    public String prepayId;
    public String timestamp;
    public String sign;
    public String payInfo;
}
