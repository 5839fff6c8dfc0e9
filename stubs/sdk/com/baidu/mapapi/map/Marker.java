/*
 * Stand-in for the Baidu Map SDK's marker (com.baidu.mapapi.map.Marker): a point overlay with icon, title and extra info.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * Title and extra info are fixed when the marker is made in this stub, while the SDK's Marker
     * also has setTitle and setExtraInfo.
     */
    private final String title;
    private final Bundle extraInfo;

    Marker(MarkerOptions options) {
        super(options);
        position = options.position;
        icon = options.icon;
        title = options.title;
        extraInfo = options.extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
