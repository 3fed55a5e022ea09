package com.baidu.bshop.hybrid.js;

import org.json.JSONObject;

/**
 * The answer to one call of a web page: a code (0 for success), a message and data.
 */
public interface JsCallback {
    void respond(int code, String msg, JSONObject data);
}
