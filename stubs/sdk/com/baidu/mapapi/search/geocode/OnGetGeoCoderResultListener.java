package com.baidu.mapapi.search.geocode;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer).
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
