/*
 * Response carrying the RechargeInfo payment parameters as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.RechargeInfo;

public class RechargeInfoResponse extends Response {
    public RechargeInfo body;
}
