/*
 * Response whose body holds the payment, mobile and image server URLs.
 */
package com.lormemex.apps.bean.resp;

public class ServerConfigResponse extends Response {
    public Body body;

    public class Body {
        public String paymentServerURL;
        public String mobileServerURL;
        public String imageServerURL;
    }
}
