/*
 * Full order description used by both the order and the record-detail responses: vehicle, parking,
 * pricing, payment, door and control-command data, plus an optional Ad. The class is Serializable,
 * so its Ad and its inner CtlCommand must be Serializable as well.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable{
    public String additional;
    public boolean isBindCard;
    public String seriesName;
    public int vehicleId;
    public String vehicleCode;
    public int seats;
    public String levelName;
    public String totalMoney;
    public String milesMoney;
    public String timeMoney;
    public int limitTime;
    public String limitLine;
    public String priceDesc;
    public String payChannel;
    public String needPay;
    public String shouldPay;

    /**
     * Primitive coordinates default to 0.0 when they are absent, so 0 cannot be told apart from a
     * missing position.
     */
    public double longitude;
    public double latitude;
    public String parkingName;
    public String parkingDesc;

    public String actualPay;

    public String doorMac;
    public String doorSSID;
    public String costTime;
    public String costMiles;

    public String oriDoorSSID;

    /**
     * orderStatus is a String here, while InitData holds orderStatus as an int.
     */
    public String orderStatus;
    public String startTime;
    public int spaceId;
    public String spaceName;
    /**
     * orderId is a String here but an int in FeeInfo and OrderIdResponse, so convert one side
     * before comparing them.
     */
    public String orderId;
    public String coupon;
    public String status;
    public String statusDesc;
    public String payChannelCN;
    public int cancelOrderAccount;

    public boolean haveDriverLicense;
    public int parkingId;

    public String vehicleImage;
    public Ad ad;
    
    public String tubiPayCN;
    public String brandName;
    public int timeoutProcess;
    public CtlCommand ctlCommand;

    /**
     * Holds the same four commands as DoorInfo.CtlCommand but is a separate type; as a non-static
     * inner class it serializes only together with its OrderInfo.
     */
    public class CtlCommand implements Serializable {
        public String alarm;
        public String openDoor;
        public String openTrunk;
        public String lockDoor;
    }
}
