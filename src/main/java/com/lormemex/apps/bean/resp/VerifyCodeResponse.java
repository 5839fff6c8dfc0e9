/*
 * Response whose Body class is package-private, so only code in this package can name its type.
 */
package com.lormemex.apps.bean.resp;

public class VerifyCodeResponse extends Response {
    public Body body;

    class Body {
        public String mobileNo;
    }
}
