package com.lormemex.apps.event;

/**
 * Coordinate holder; values are stored with no range or NaN check.
 */
public class LocationChangeEvent {
    public double latitude;
    public double longitude;

    public LocationChangeEvent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
