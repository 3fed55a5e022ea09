package com.baidu.bshop.hybrid.js;

import com.baidu.bshop.hybrid.HybridUtil;
import com.baidu.bshop.hybrid.HybridWebview;

import org.json.JSONObject;

/**
 * The answer to one CCAPPJS.invoke: it calls the page's function named by the call's callback id.
 */
public class JsCallbackHandle implements JsCallback {
    private final HybridWebview mWebview;
    private final String mCallbackId;

    public JsCallbackHandle(HybridWebview webview, String callbackId) {
        mWebview = webview;
        mCallbackId = callbackId;
    }

    @Override
    public void respond(int code, String msg, JSONObject data) {
        HybridUtil.callJs(mWebview, mCallbackId, code, msg, data);
    }
}
