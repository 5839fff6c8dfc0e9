/*
 * Startup data: the current order id and status, a contact number, upgrade flags with a
 * description and url, and a futures array.
 */
package com.lormemex.apps.bean;

public class InitData {
    public InitData() {
    }

    public String orderId;
    public int orderStatus;
    public String customTel;
    public boolean forceUpgrade;
    public boolean upgrade;
    public String upgradeDesc;
    public String url;
    public String[] futures;
}
