package com.baidu.bshop.utils;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.bshop.BshopApplication;

import java.util.List;

/**
 * The held Location is set and read by callers. The static getLastLocation neither reads nor
 * updates it.
 */
public class LocationUtil {
    private static final String TAG = LocationUtil.class.getSimpleName();

    private static LocationUtil mInstance;

    private Location mLocation;

    /** The last fix of requestLocation, or the point saveLocation was given. */
    private MyLocation mMyLocation;

    private LocationListener mListener;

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
     * never wins because newestTime starts at 0.
     */
    public static Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerNames = locationManager.getProviders(true);
        Location l = null;

        long newestTime = 0;
        for (String provider : providerNames) {
            LogUtils.i(TAG, "provider:" + provider);
            Location location = getLastLocation(context, locationManager, provider);
            if (location != null) {
                long t = location.getTime();
                if (t > newestTime) {
                    l = location;
                    newestTime = t;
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

    /**
     * The newest known fix: the last one requested or saved, else the held or last known Location;
     * when there is none, the default point with succ false.
     */
    public MyLocation getLastLocation() {
        if (mMyLocation != null) {
            return mMyLocation;
        }
        Context context = BshopApplication.getInstance();
        Location location = mLocation != null ? mLocation : getLastLocation(context);
        return location != null ? toMyLocation(context, location) : MyLocation.getDefault();
    }

    public void saveLocation(MyLocation location) {
        mMyLocation = location;
    }

    /**
     * Asks the best enabled provider for one fix and hands it to the callback on the main thread.
     * Without permission or provider, onLocationFailed gets the last known fix (or the default).
     */
    public void requestLocation(final LocationCallback callback) {
        final Context context = BshopApplication.getInstance();
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        stop();
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (!checkPermission(context) || provider == null) {
            callback.onLocationFailed(new LocationError(getLastLocation()));
            return;
        }
        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                stop();
                mLocation = location;
                mMyLocation = toMyLocation(context, location);
                callback.onLocationReceived(mMyLocation);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        locationManager.requestSingleUpdate(provider, mListener, Looper.getMainLooper());
    }

    /** Drops a pending request, so its callback is not called. */
    public void stop() {
        if (mListener != null) {
            LocationManager locationManager = (LocationManager) BshopApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(mListener);
            mListener = null;
        }
    }

    /** The fix with the address that the platform's geocoder gives for it ("" when none). */
    private static MyLocation toMyLocation(Context context, Location location) {
        MyLocation myLocation = new MyLocation();
        myLocation.latitude = location.getLatitude();
        myLocation.longitude = location.getLongitude();
        myLocation.succ = true;
        myLocation.addrStr = "";
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                myLocation.addrStr = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myLocation;
    }

    public static class MyLocation {
        public double latitude;
        public double longitude;
        public String addrStr;
        /** Whether this is a real fix rather than the default point. */
        public boolean succ;

        /** The point used while there is no fix: the centre of Beijing. */
        public static MyLocation getDefault() {
            MyLocation location = new MyLocation();
            location.latitude = 39.915;
            location.longitude = 116.404;
            location.addrStr = "";
            return location;
        }
    }

    /** A failed request, with the fix to fall back on. */
    public static class LocationError {
        private final MyLocation mLocation;

        LocationError(MyLocation location) {
            mLocation = location;
        }

        public MyLocation getLocation() {
            return mLocation;
        }
    }

    public interface LocationCallback {
        void onLocationReceived(MyLocation location);

        void onLocationFailed(LocationError error);
    }
}
