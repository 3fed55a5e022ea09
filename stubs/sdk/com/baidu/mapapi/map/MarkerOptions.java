package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): a marker's position and image.
 */
public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    /**
     * MapView's onDraw never reads zIndex and draws markers in overlay order, unlike the SDK,
     * which stacks markers by their zIndex.
     */
    int zIndex;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
