package com.baidu.mapapi.map;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): a marker's image, by resource id.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
