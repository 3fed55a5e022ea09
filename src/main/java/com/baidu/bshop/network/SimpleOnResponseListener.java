package com.baidu.bshop.network;

import com.a.a.aa;

import org.json.JSONObject;

public class SimpleOnResponseListener implements OnResponseListener {

    @Override
    public void onResponse(JSONObject jsonObject) {

    }

    @Override
    public void onError(aa volleyError, boolean noMsg) {

    }

    @Override
    public void onProgress(long offset, long total) {

    }
}
