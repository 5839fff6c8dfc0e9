/*
 * Response whose body returns a requestId string.
 */
package com.lormemex.apps.bean.resp;

public class RequestIdResponse extends Response {
    public Body body;

    public class Body {
        public String requestId;
    }
}
