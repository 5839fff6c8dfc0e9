/*
 * Base class of every response type here, holding the retCode and retMsg strings; each subclass
 * adds its own body.
 */
package com.lormemex.apps.bean.resp;

public class Response {
    public String retCode; // 0: success
    public String retMsg;
}
