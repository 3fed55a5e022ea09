package com.baidu.crabsdk;

import android.app.Activity;

/**
 * Stand-in for the crash-report SDK, which no registry serves: only the members the app calls.
 * It sends and keeps nothing.
 */
public class CrabSDK {

    public static void doActivityStart(Activity activity) {
    }

    public static void doActivityStop(Activity activity) {
    }
}
