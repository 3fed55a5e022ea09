package com.baidu.bshop.utils;

import android.util.Log;

/**
 * Log wrapper that also takes null messages, such as a VolleyError's missing message.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
