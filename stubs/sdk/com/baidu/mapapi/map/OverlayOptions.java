package com.baidu.mapapi.map;

/**
 * Map SDK stand-in (see com.baidu.mapapi.SDKInitializer): what an overlay is made from.
 */
public abstract class OverlayOptions {
}
