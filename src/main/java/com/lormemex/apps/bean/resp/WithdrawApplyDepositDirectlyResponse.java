/*
 * Response whose Body has no fields, so only retCode and retMsg carry information.
 */
package com.lormemex.apps.bean.resp;

public class WithdrawApplyDepositDirectlyResponse extends Response {
    public Body body;

    public class Body {

    }
}
