/*
 * Response whose body holds a single amount string.
 */
package com.lormemex.apps.bean.resp;

public class CouponExchangeResponse extends Response{
    public Body body;

    public class Body {
        public String amount;
    }
}
