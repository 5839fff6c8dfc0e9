/*
 * Stand-in for the Baidu Map SDK's map controller (com.baidu.mapapi.map.BaiduMap). The map is a renderer:
 * this one keeps its overlays (markers, circles, lines), its info window (shown as a child of the MapView),
 * its my-location layer and its status (centre and zoom; starts at Beijing, zoom 12).
 * A tap on a marker is performMarkerClick(marker); getOverlays() lists what is on the map.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    final void remove(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay and the info window. */
    public final void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public final List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public final MapStatus getMapStatus() {
        return new MapStatus(target, zoom, view.getWidth(), view.getHeight());
    }

    public final void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.apply(getMapStatus(), view.getWidth(), view.getHeight());
        target = status.target;
        zoom = status.zoom;
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        // This stub applies the change at once, while the Baidu SDK animates to it over time.
        setMapStatus(update);
    }

    public final void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public final void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public final void setMyLocationData(MyLocationData data) {
        // This stub only stores it and draws nothing, unlike the Baidu SDK, which shows it on the
        // location layer.
        myLocationData = data;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a marker of this map: tells the marker-click listener; true when one was told. */
    public final boolean performMarkerClick(Marker marker) {
        if (!overlays.contains(marker) || markerClickListener == null) {
            return false;
        }
        markerClickListener.onMarkerClick(marker);
        return true;
    }
}
