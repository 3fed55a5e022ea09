package com.baidu.bshop.hybrid;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.bshop.hybrid.js.impl.HybridJsDefault;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web bridge's helpers: the classes of JS actions (HybridJsCore reflects on them), running
 * JS in a page, and reading the JSON a page hands over.
 */
public class HybridUtil {
    private static HybridUtil sInstance;

    public static synchronized HybridUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HybridUtil();
        }
        return sInstance;
    }

    public List<Class<?>> jsClazzes() {
        return Arrays.<Class<?>>asList(HybridJsDefault.class);
    }

    /**
     * Runs js in the page, on the main thread.
     */
    public static void callJs(final HybridWebview webview, final String js) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.evaluateJavascript(js, null);
                } else {
                    webview.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Answers a page's call: the page's function named callbackId gets {code, msg, data}. A call
     * without a callback id gets no answer.
     */
    public static void callJs(HybridWebview webview, String callbackId, int code, String msg, JSONObject data) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg == null ? "" : msg);
            result.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(webview, callbackId + "(" + result + ")");
    }

    /**
     * The JSON object in text, URL-encoded or not (as it comes in a link); null when it is none.
     */
    public static JSONObject parseJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text.trim().startsWith("{") ? text : URLDecoder.decode(text, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
