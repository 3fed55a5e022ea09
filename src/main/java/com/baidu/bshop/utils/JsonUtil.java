package com.baidu.bshop.utils;

import org.json.JSONObject;

/**
 * Values of the parameters the web pages send; a missing one reads as "" or false.
 */
public class JsonUtil {

    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }
}
