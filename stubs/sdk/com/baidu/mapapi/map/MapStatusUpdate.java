package com.baidu.mapapi.map;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): a change of the map's status.
 */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
