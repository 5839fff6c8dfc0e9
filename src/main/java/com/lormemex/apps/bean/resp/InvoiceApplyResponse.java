/*
 * Response returning applyAmt as a String, while InvoiceInfo keeps applyAmt as a long.
 */
package com.lormemex.apps.bean.resp;

public class InvoiceApplyResponse extends Response {
    public Body body;

    public class Body {
        public String applyId;
        public String applyAmt;
    }
}
