package com.baidu.bshop.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;

/**
 * Each method forwards directly to StatService. The onPause/onResume overloads take either a
 * Context or a Fragment instance, passed through unchanged.
 */
public class Mtj {
    public static void getCuid() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }

    public static void onPause(Context context) {
        StatService.onPause(context);
    }

    public static void onPause(Fragment fragment) {
        StatService.onPause(fragment);
    }

    public static void onResume(Context context) {
        StatService.onResume(context);
    }

    public static void onResume(Fragment fragment) {
        StatService.onResume(fragment);
    }
}
