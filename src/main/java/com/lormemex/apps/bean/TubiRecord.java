/*
 * One tubi record entry: amount, type, channel and record numbers, all strings.
 */
package com.lormemex.apps.bean;

public class TubiRecord {
    public String createTime;
    public String tubiRecordId;
    public String amount;
    public String fundType;
    public String typeStr;
    public String channel;
    public String tubiRecordNo;
}
