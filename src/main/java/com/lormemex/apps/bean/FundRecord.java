/*
 * One fund-movement entry: amount, type, channel and record numbers, all kept as strings.
 */
package com.lormemex.apps.bean;

public class FundRecord {
    public String createTime;
    public String fundRecordId;
    public String amount;
    public String fundType;
    public String typeStr;
    public String channel;
    public String fundRecordNo;
}
