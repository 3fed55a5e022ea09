/*
 * Implements every OnResponseListener callback as a no-op, so callers can subclass it and override
 * only the callbacks they need.
 */
package com.baidu.bshop.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class SimpleOnResponseListener implements OnResponseListener {

    @Override
    public void onResponse(JSONObject jsonObject) {

    }

    @Override
    public void onError(VolleyError volleyError, boolean noMsg) {

    }

    @Override
    public void onProgress(long offset, long total) {

    }
}
