package com.baidu.bshop.network;

import com.a.a.aa;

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
    void onError(aa volleyError, boolean noMsg);

    /**
     * 进度
     * @param offset
     * @param total
     */
    void onProgress(long offset, long total);

}
