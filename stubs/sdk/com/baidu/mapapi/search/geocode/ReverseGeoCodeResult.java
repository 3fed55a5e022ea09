package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): the address of a point.
 */
public class ReverseGeoCodeResult extends SearchResult {
    /**
     * Only these three fields, unlike the SDK's fuller result.
     */
    LatLng location;
    String address;
    String sematicDescription;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getSematicDescription() {
        return sematicDescription;
    }
}
