package com.baidu.mapapi.map;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer).
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
