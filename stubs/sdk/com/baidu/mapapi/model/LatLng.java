package com.baidu.mapapi.model;

/**
 * Map SDK stand-in (see SDKInitializer): a point in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
