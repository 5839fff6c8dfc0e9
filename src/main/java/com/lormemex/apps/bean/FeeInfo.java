/*
 * Trip fee breakdown for a vehicle and an order: money, distance and time as strings, with ids and
 * seats as ints; ConfirmPayInfo extends it.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class FeeInfo implements Serializable {
    public String brandName;
    public String seriesName;
    public String vehicleCode;
    public String mileMomey;
    public String timeMoney;
    public String costMiles;
    public String costTime;
    /**
     * orderId is an int here, while OrderInfo keeps it as a String.
     */
    public int orderId;
    public String speed;
    public int seats;
    public String totalMoney;
    public int vehicleId;
    public String limitLine;
    public String isTodayLimit;
}
