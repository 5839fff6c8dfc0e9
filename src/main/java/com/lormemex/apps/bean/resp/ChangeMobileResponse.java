/*
 * Response whose body returns the mobileNo string.
 */
package com.lormemex.apps.bean.resp;

public class ChangeMobileResponse  extends Response{
    public Body body;

    public class Body {
        public String mobileNo;
    }
}
