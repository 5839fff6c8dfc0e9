/*
 * One coupon entry as listed in CouponLst; Serializable, with an int status flag and amounts kept
 * as strings.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class Coupon implements Serializable {
    public String couponId;
    public String title;
    public String validity;
    public int status;//0-已使用 1-未使用
    public String requiredValue;
    public String discountValue;
}
