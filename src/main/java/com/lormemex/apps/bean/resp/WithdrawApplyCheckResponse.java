/*
 * Response whose body tells whether a refund is allowed and gives driverLicenseName.
 */
package com.lormemex.apps.bean.resp;

public class WithdrawApplyCheckResponse extends Response {
    public Body body;

    public class Body {
        public boolean canRefund;
        public String driverLicenseName;
    }
}
