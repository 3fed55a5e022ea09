/*
 * Checks and requests runtime permissions, either by an int type constant or by permission name,
 * and turns the platform's result into a granted or denied callback. requestPermissions stores the
 * requested names under the request code in a static array and then asks the system.
 * onRequestPermissionsResult looks up those names by the same code and decides the outcome. It
 * then calls PermissionsResult and clears every stored request. So a result must follow its own
 * request, and any other pending request is forgotten once one result is handled.
 */
package com.baidu.bshop.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.Arrays;

@TargetApi(16)
public class PermissionUtil {

    public static final int READ_EXTERNAL_STORAGE = 1;
    public static final int ACCESS_LOCATION = 2;
    public static final int CAMERA = 3;
    public static final int CALL_PHONE = 4;

    private static final String TAG = PermissionUtil.class.getSimpleName();

    /**
     * Maps type constants to permission names. Only three of the four constants have an entry;
     * ACCESS_LOCATION has none, so passing it to the int-type overloads throws.
     */
    private static SparseArray sPermissionMap;
    static {
        sPermissionMap = new SparseArray();
        sPermissionMap.append(READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        sPermissionMap.append(CAMERA, Manifest.permission.CAMERA);
        sPermissionMap.append(CALL_PHONE, Manifest.permission.CALL_PHONE);
    }

    /**
     * Maps a request code to the String[] that was requested. It is created on the first request
     * and emptied after each handled result.
     */
    private static SparseArray sRequestPermissions;

    /**
     * @return true: has permission
     */
    public static boolean checkPermission(Context context, int type) {
        // A type missing from the map throws instead of returning false.
        String p = (String)sPermissionMap.get(type);
        if (p == null) throw new RuntimeException("no add permission to sPermissionMap");

        return checkPermission(context, p);
    }

    public static boolean checkPermission(Context context, String p) {
        return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses strict mode (isAlert false).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionsResult permissionsResult) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, permissionsResult, false);
    }

    /**
     * @param isAlert true: granted if any result is granted; false: the requested permissions
     *                must match and all results must be granted
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionsResult permissionsResult, boolean isAlert) {
        String[] requested = (String[]) sRequestPermissions.get(requestCode);
        if (requested == null) throw new RuntimeException("no request permissions");

        // In lenient mode the first GRANTED result decides. For example, {DENIED, GRANTED} gives
        // onGranted, while an empty array (a cancelled request) gives onDenied and then reaches
        // the final clear.
        if (isAlert) {
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    permissionsResult.onGranted(requestCode);
                    sRequestPermissions.clear();
                    return;
                }
            }
            permissionsResult.onDenied(requestCode);
        } else if (!Arrays.equals(requested, permissions) || grantResults.length <= 0) {
            permissionsResult.onDenied(requestCode);
        } else {
            // All results must be granted: {GRANTED, GRANTED} gives onGranted, and any DENIED
            // calls onDenied and returns at once.
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    permissionsResult.onDenied(requestCode);
                    sRequestPermissions.clear();
                    return;
                }
            }
            permissionsResult.onGranted(requestCode);
        }
        // Clears every stored code, not only this requestCode.
        sRequestPermissions.clear();
    }

    public static void requestPermissions(Activity activity, int type) {
        String p = (String)sPermissionMap.get(type);
        if (p == null) throw new RuntimeException("no add permission to sPermissionMap");

        // The type constant doubles as the request code, so the result arrives with requestCode
        // equal to the type.
        requestPermissions(activity, type, p);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (sRequestPermissions == null) {
            sRequestPermissions = new SparseArray();
        }
        // A second request with the same code replaces the stored names.
        sRequestPermissions.put(requestCode, permissions);

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public interface PermissionsResult
    {
        void onGranted(int requestCode);
        void onDenied(int requestCode);
    }
}
