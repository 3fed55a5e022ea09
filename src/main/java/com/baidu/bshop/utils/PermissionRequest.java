package com.baidu.bshop.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and tells the listener whether they were granted (a Boolean, true
 * when any of them is): at once when they are held, else after the system prompt, whose result
 * BaseActivity hands back through onRequestPermissionsResult.
 */
public class PermissionRequest {
    private static final int REQUEST_CODE = 5;
    private static PermissionListener sPending;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private PermissionRequest(Activity activity) {
        mActivity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    public void request(PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!PermissionUtil.checkPermission(mActivity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onResult(true);
        } else {
            sPending = listener;
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Answers the pending listener; false when the result is not this class's.
     */
    public static boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || sPending == null) {
            return false;
        }
        boolean granted = false;
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionListener listener = sPending;
        sPending = null;
        listener.onResult(granted);
        return true;
    }

    public interface PermissionListener {
        void onResult(Object result);
    }
}
