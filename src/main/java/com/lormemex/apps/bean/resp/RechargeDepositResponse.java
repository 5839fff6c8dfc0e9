/*
 * Response whose body holds rechargeDeposit as a long.
 */
package com.lormemex.apps.bean.resp;

public class RechargeDepositResponse  extends Response{
    public Body body;

    public class Body {
        public long rechargeDeposit;
    }
}
