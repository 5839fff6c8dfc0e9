/*
 * Card-binding data: a request id, a bank code and lastNo, all kept as strings.
 */
package com.lormemex.apps.bean;

public class BindCardInfo {
    public String requestId;
    public String bankCode;
    public String lastNo;
}
