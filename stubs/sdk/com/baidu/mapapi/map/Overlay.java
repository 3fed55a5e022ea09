package com.baidu.mapapi.map;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): an overlay on the map, made from its
 * options.
 */
public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
