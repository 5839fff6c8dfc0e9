/*
 * One parking point: id, coordinates, name, address, distance as a long, and vehicleCount.
 */
package com.lormemex.apps.bean;

public class PoiInfo {
    public long parkingId;

    public double latitude;
    public double longitude;
    public String parkingName;
    public String parkingAddress;
    public String additional;
    public long distance;

    public int vehicleCount;
}
