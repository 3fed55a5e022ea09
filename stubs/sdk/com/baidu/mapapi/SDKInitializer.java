package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK (com.baidu.mapapi), which no registry serves: a renderer and a geocoding
 * service, of which this package keeps only the members the app calls. This is its start-up call,
 * which the map views and the geocoder need first.
 */
public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The application context given at start-up (the stand-in's own plumbing). */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize has not been called");
        }
        return sContext;
    }
}
