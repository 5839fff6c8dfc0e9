/*
 * Payment-confirmation data built on FeeInfo, so it carries every fee field plus balance,
 * discount, coupon and amount-to-pay fields.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class ConfirmPayInfo  extends FeeInfo implements Serializable{

    public boolean accountBlancePay;
    public String availableBalance;

    public boolean creditCardPay;
    public String discountValue;
    public String discountValueCN;
    public String needPay;
    /**
     * totalFee is the only numeric amount here; the other amounts are strings and need parsing
     * before any arithmetic.
     */
    public long totalFee;
    public String tubiPayCN;

    public String cardVersion;
    public String couponId;


    public String vehicleImage;
}
