/*
 * Response whose public body returns a mobileNo string.
 */
package com.lormemex.apps.bean.resp;

public class VerifiCodeInfoResponse extends Response {
    public Body body;

    public class Body {
        public String mobileNo;
    }
}
