/*
 * One invoice application: recipient, contact and address details, with applyAmt kept as a long.
 */
package com.lormemex.apps.bean;

public class InvoiceInfo {
    public String recipient;
    public long applyAmt;
    public String applyTime;
    public String mobileNo;
    public String title;
    public String address;
    public String content;
}
