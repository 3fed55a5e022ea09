package com.baidu.bshop.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * The held Location is set and read by callers. The static getLastLocation neither reads nor
 * updates it.
 */
public class LocationUtil {
    private static final String TAG = LocationUtil.class.getSimpleName();

    private static LocationUtil mInstance;

    private Location mLocation;

    private LocationUtil() {
    }

    public static boolean checkPermission(Context context) {
        return PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static LocationUtil getInstance() {
        if (mInstance == null) {
            synchronized (LocationUtil.class) {
                if(mInstance == null) {
                    mInstance = new LocationUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Picks the newest last-known fix across enabled providers, compared by Location.getTime().
     * Returns null when no provider has a fix or location permission is missing. A fix with time 0
     * never wins because l0 starts at 0.
     */
    public static Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerNames = locationManager.getProviders(true);
        Location l = null;

        long l0 = 0;
        for (String provider : providerNames) {
            LogUtils.i(TAG, "provider:" + provider);
            Location location = getLastLocation(context, locationManager, provider);
            if (location != null) {
                long t = location.getTime();
                if (t > l0) {
                    l = location;
                    l0 = t;
                }
            }
        }
        return l;
    }

    private static Location getLastLocation(Context context, LocationManager locationManager, String provider) {
        // Checked per provider because getLastKnownLocation throws SecurityException without fine
        // or coarse location permission.
        if (checkPermission(context) && locationManager.isProviderEnabled(provider)) {
            Location l = locationManager.getLastKnownLocation(provider);
            return l;
        }
        return null;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Formats the held location as "lat,lng", for example "39.9,116.4". Returns "" when no
     * location is set.
     */
    public String splitLocation() {
        Location l = getLocation();
        if (l == null) return "";
        return l.getLatitude() + "," + l.getLongitude();
    }
}
