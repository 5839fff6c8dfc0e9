/*
 * Stand-in for the Baidu Location SDK's client (com.baidu.location.LocationClient). Location is a device:
 * this reports what Android's LocationManager reports (GPS and network providers) as a BDLocation, on the main
 * thread: start() reports the latest last-known location (or TypeCriteriaException when there is none) and,
 * with a scan span of 1000 ms or more, each location update until stop(). Under Robolectric a run or test sets
 * the location through ShadowLocationManager (setLastKnownLocation / simulateLocation).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = location -> report(toBDLocation(location));
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            if (option.scanSpan >= 1000) {
                for (String provider : providers()) {
                    try {
                        locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
                    } catch (IllegalArgumentException | SecurityException e) {
                        // provider missing or not allowed: the other one may still report
                    }
                }
            }
        }
        Location last = null;
        for (String provider : providers()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            } catch (IllegalArgumentException | SecurityException e) {
                // as above
            }
        }
        BDLocation fix = toBDLocation(last);
        mainHandler.post(() -> report(fix));
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation fix = new BDLocation();
        if (location == null) {
            fix.locType = BDLocation.TypeCriteriaException;
            return fix;
        }
        // This stub only gives GPS (61) or network (161) fixes; the Baidu SDK can also report
        // cache and offline fixes.
        fix.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        fix.latitude = location.getLatitude();
        fix.longitude = location.getLongitude();
        fix.radius = location.getAccuracy();
        if (option.needAddress) {
            PoiInfo near = PlaceTable.nearest(fix.latitude, fix.longitude);
            fix.city = near == null ? "" : near.city;
            fix.cityCode = near == null ? "" : PlaceTable.cityCode(near.city);
        }
        return fix;
    }

    private void report(BDLocation fix) {
        if (started) {
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }
    }
}
