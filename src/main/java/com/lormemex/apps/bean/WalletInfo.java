/*
 * Wallet summary: several amounts as strings, plus blockAmount, rechargeDeposit and depositAmount
 * as longs.
 */
package com.lormemex.apps.bean;

public class WalletInfo {
    public String invoiceAmt; //bill
    public String couponAmt; //coupon

    public String tubi;
    public long blockAmount;
    public String accountBalance;

    public long rechargeDeposit;
    public long depositAmount;
}
