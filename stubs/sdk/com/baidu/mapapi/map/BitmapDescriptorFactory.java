/*
 * Stand-in for the Baidu Map SDK's marker image factory (com.baidu.mapapi.map.BitmapDescriptorFactory).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return image == null ? null : new BitmapDescriptor(image, 0);
    }
}
