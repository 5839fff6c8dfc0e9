/*
 * UserBase plus account balance, invoice amount and the freeRecommand count.
 */
package com.lormemex.apps.bean;

public class UserInfo extends UserBase {
    public String accountBalance;
    public int freeRecommand;
    public String invoiceAmt;
}
