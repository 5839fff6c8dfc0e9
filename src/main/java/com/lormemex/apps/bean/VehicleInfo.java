/*
 * One rentable vehicle: identity, seats, names, image, time and mile prices, parking and limit
 * texts, reward, coordinates and parking name. It is Serializable, so it can be passed whole, as
 * VehicleLst can.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class VehicleInfo implements Serializable {
    public int vehicleId;
    public String vehicleCode;
    public int seats;
    public String seriesName;
    public String brandName;
    public String spaceName;
    public String image;

    public String timePrice;
    public String milePrice;

    public String parkingDesc;

    //最新用户停车提示信息
    public String newParkingDesc;
    public String parkTime;
    public String priceDesc;
    public String limitLine;

    public String isTodayLimit;
    public String rewardTubi;

    /**
     * Coordinates are doubles that default to 0, while parkingDistance is a String.
     */
    public double latitude;
    public double longitude;
    public String parkingDistance;
    public String parkingName;
}
