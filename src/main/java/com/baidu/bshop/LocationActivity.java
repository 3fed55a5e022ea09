/*
 * Keeps the shared LocationUtil holder filled with device positions, which verify reads through
 * splitLocation. On creation it checks location permission, where either the fine or the coarse
 * grant is enough. With permission it stores the last GPS fix, or the network fix if there is no
 * GPS fix. It then listens for updates on both providers. Without permission it asks for both and
 * starts the same work after a grant. Every new fix from the listener replaces the stored one, and
 * the listener is removed in onDestroy.
 */
package com.baidu.bshop;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.LogUtils;

public class LocationActivity extends Activity {
    static final String TAG = LocationActivity.class.getSimpleName();
    /**
     * Updates are requested at most every 30,000 ms and only after a move of at least 10 meters.
     */
    private static final int MIN_TIME = 30 * 1000;
    private static final int MIN_DISTANCE = 10;

    /**
     * Matched in onRequestPermissionsResult to tell this permission request apart from other
     * callbacks.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before startWork, which needs the manager and listener set up here.
        init();
        if (checkPermission()) {
            startWork();
        } else {
            requestPermission();
        }
    }

    public boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void init() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update overwrites the stored location, so LocationUtil always holds the
                // latest fix received.
                LocationUtil.getInstance().setLocation(location);
                LogUtils.i(TAG, "Changed_location:" + location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                // Seeds the location with the newly enabled provider's last fix, if it has one.
                Location location = getLastLocation(provider);
                if (location != null) {
                    LocationUtil.getInstance().setLocation(location);
                }
                LogUtils.i(TAG, "provider:" + provider + "\tlocation:" + location);
            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }

    private void startWork() {
        // GPS is preferred; if both providers give null, null is passed to setLocation.
        Location location = getLastLocation(LocationManager.GPS_PROVIDER);
        LogUtils.i(TAG, "GPS_location:" + location);
        if (location == null) {
            location = getLastLocation(LocationManager.NETWORK_PROVIDER);
            LogUtils.i(TAG, "NET_location:" + location);
        }
        LocationUtil.getInstance().setLocation(location);
        requestLocationUpdates(LocationManager.GPS_PROVIDER);
        requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
    }

    private void requestLocationUpdates(String provider) {
        // Disabled providers and a missing permission are skipped without error, so no listener is
        // registered for them.
        if (checkPermission() && mLocationManager.isProviderEnabled(provider)) {
            mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mLocationListener);
        }
    }

    final Location getLastLocation(String provider) {
        // Returns null for a missing permission or a disabled provider, as well as when the
        // provider has no cached fix.
        if (checkPermission() && (mLocationManager.isProviderEnabled(provider))) {
            return mLocationManager.getLastKnownLocation(provider);
        } else {
            return null;
        }
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,},
                PERMISSION_REQUEST_CODE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATION:
                // Either location permission granted starts work, as checkPermission counts it.
                if (checkPermission()) {
                    startWork();
                }
                break;
            default:
                // Request codes other than the location one are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops all updates to this listener; mLocationManager is always set because init runs
        // unconditionally in onCreate.
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }
}
