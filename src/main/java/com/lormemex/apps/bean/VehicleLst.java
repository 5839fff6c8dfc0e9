/*
 * Vehicles at one parking spot, with the spot's coordinates and id; Serializable, as is the
 * VehicleInfo it lists.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;
import java.util.List;

public class VehicleLst implements Serializable {
    public double longitude;
    public double latitude;
    public long parkingId;
    public List<VehicleInfo> vehicles;
}
