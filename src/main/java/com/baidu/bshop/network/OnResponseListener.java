package com.baidu.bshop.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface OnResponseListener {

    /**
     * 正常响应的处理
     * @param jsonObject
     */
    void onResponse(JSONObject jsonObject);

    /**
     * 错误处理
     * @param volleyError
     * @param noMsg 无错误提示
     */
    void onError(VolleyError volleyError, boolean noMsg);

    /**
     * 进度
     * @param offset
     * @param total
     */
    void onProgress(long offset, long total);

}
