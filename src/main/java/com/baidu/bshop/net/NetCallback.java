package com.baidu.bshop.net;

import com.baidu.bshop.bean.BaseNetBean;
import com.baidu.bshop.utils.LogUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The answer to one HttpClient call, on the main thread. A reply with code 0 gives onSuccessJson
 * (the whole reply) and then onSuccess (the reply parsed into the class the caller passed); any
 * other code gives onFailure with the whole reply and its msg, and a failed call onFailure with no
 * reply (returnCode null) and the error's message.
 */
public class NetCallback<T extends BaseNetBean> {
    private static final String TAG = NetCallback.class.getSimpleName();

    public void onSuccessJson(Response response, String json) {
    }

    public void onSuccess(Response response, T bean) {
    }

    public void onFailure(Request request, Response response, String returnCode, String msg) {
        LogUtils.e(TAG, request.url() + " failed: " + msg);
    }
}
