/*
 * Response carrying a CouponResult body with the recalculated amounts.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.CouponResult;

public class CouponCalcResponse extends Response{
    public CouponResult body;

}
