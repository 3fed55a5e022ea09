/*
 * Checks PermissionUtil with Robolectric: a request goes through the activity to the platform, and
 * onRequestPermissionsResult passes each outcome to a listener that appends "granted N" or "denied
 * N" to results, with N the request code given to that call. The second test feeds two results
 * after a single request and passes only if one of them throws a RuntimeException.
 */
package com.baidu.bshop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The routing of permission results on which the camera, call and location prompts rest. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private final List<String> results = new ArrayList<>();

    /**
     * Each callback adds one string to results, so the final assertion checks the order of the
     * callbacks as well as their outcomes and codes.
     */
    private final PermissionUtil.PermissionsResult listener = new PermissionUtil.PermissionsResult() {
        @Override public void onGranted(int requestCode) {
            results.add("granted " + requestCode);
        }

        @Override public void onDenied(int requestCode) {
            results.add("denied " + requestCode);
        }
    };

    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;

    @Test
    public void requestAsksThePlatformAndResultsAreRouted() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A freshly set up Robolectric activity holds no granted permissions, so the camera check
        // starts out false.
        assertFalse(PermissionUtil.checkPermission(activity, PermissionUtil.CAMERA));
        PermissionUtil.requestPermissions(activity, PermissionUtil.CAMERA);
        // The shadow records what the activity last asked the platform for, which shows the single
        // camera permission reached it.
        String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.equals(new String[] {Manifest.permission.CAMERA}, asked));

        PermissionUtil.onRequestPermissionsResult(3, asked, new int[] {G}, listener);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // A new request precedes each delivery, as in the second test, where two deliveries follow
        // a single request.
        PermissionUtil.requestPermissions(activity, 2, location);
        // All must be granted, unless isAlert, where one grant is enough.
        PermissionUtil.onRequestPermissionsResult(2, location, new int[] {G, D}, listener);
        PermissionUtil.requestPermissions(activity, 2, location);
        PermissionUtil.onRequestPermissionsResult(2, location, new int[] {D, G}, listener, true);
        // Results for other permissions than those asked for count as denied.
        PermissionUtil.requestPermissions(activity, PermissionUtil.CALL_PHONE);
        // asked still holds the camera permission while CALL_PHONE was requested, so this yields
        // "denied 4".
        PermissionUtil.onRequestPermissionsResult(4, asked, new int[] {G}, listener);
        assertEquals(Arrays.asList("granted 3", "denied 2", "granted 2", "denied 4"), results);
    }

    @Test(expected = RuntimeException.class)
    public void aResultWithNoRequestThrows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PermissionUtil.requestPermissions(activity, PermissionUtil.CAMERA);
        PermissionUtil.onRequestPermissionsResult(3, new String[0], new int[0], listener);
        PermissionUtil.onRequestPermissionsResult(3, new String[0], new int[0], listener);
    }
}
