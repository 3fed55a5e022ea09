package com.baidu.bshop.utils;

import android.content.Context;
import android.support.v4.b.w;

import com.baidu.mobstat.StatService;

/**
 * Each method forwards directly to StatService. The onPause/onResume overloads take either a
 * Context or a w instance, passed through unchanged.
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

    public static void onPause(w fragment) {
        StatService.onPause(fragment);
    }

    public static void onResume(Context context) {
        StatService.onResume(context);
    }

    public static void onResume(w fragment) {
        StatService.onResume(fragment);
    }
}
