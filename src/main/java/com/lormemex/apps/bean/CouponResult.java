/*
 * Result of applying a coupon to an order: the recalculated amount to pay and the discount, each
 * paired with a CN-suffixed variant, all strings.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class CouponResult implements Serializable {
    public String couponId;
    public String needPay;
    public String discountValue;
    public String tubiPayCN;
    public String tubiPay;
    public String discountValueCN;
    public String orderId;
}
