package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the analytics SDK, its maker's own: only the members the app calls. It sends and
 * keeps nothing; getCuid answers the device's Android id.
 */
public class StatService {

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onPause(Context context) {
    }

    public static void onPause(Fragment fragment) {
    }

    public static void onResume(Context context) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static String getCuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
