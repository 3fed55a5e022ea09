package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): the answer of a forward geocoding, which
 * this stand-in doesn't do.
 */
public class GeoCodeResult extends SearchResult {
}
