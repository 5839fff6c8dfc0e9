/*
 * Response carrying one CouponLst page as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.CouponLst;

public class CouponLstResponse extends Response{
    public CouponLst body;
}
