/*
 * One trip-record summary: order id, vehicle and brand names, start time, mileage, duration and
 * vehicle image, all strings.
 */
package com.lormemex.apps.bean;

public class Record {
    public String orderId;
    public String vehicleCode;
    public String seriesName;
    public String startTime;
    public String brandName;
    public String levelName;
    public String costMiles;
    public String costTime;

    public String vehicleImage;
}
