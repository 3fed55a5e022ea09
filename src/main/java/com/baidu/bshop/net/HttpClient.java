/*
 * Sends query or form requests through one shared OkHttp client and hands each typed reply back on
 * the main thread. request and post both merge the session fields into the caller's params through
 * session, build a Request tagged with the caller's object, and pass it to send. send enqueues the
 * call, reads and parses the body on OkHttp's worker thread, then posts the outcome through
 * mHandler, so every NetCallback method runs on the main looper.
 */
package com.baidu.bshop.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.bshop.BshopApplication;
import com.baidu.bshop.bean.BaseNetBean;
import com.baidu.bshop.utils.AccountUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The other generation's HTTP client on OkHttp: request sends the params as a GET query, post as a
 * form. Each call also carries the session (ucid and st, from AccountUtils). The reply
 * {code,msg,data} is parsed with Gson into the class the caller passes, and the callback runs on
 * the main thread. The tag (the caller) marks the call.
 */
public class HttpClient {
    /**
     * Created lazily by getInstance, which is synchronized so two threads can't each build a
     * client.
     */
    private static HttpClient sInstance;

    /**
     * One client for every call, so connections are pooled; a call that can't connect or read
     * within 15 seconds ends in onFailure.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * OkHttp runs Callback methods on its own threads, so each result is re-posted here to reach
     * the main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public <T extends BaseNetBean> void request(String url, Map<Object, Object> params, NetCallback<T> callback, Class<T> clazz, Object tag) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, before any callback
        // runs. Each pair is appended as a query parameter, e.g. {page=2} gives
        // ?page=2&ucid=...&st=....
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<Object, Object> param : session(params).entrySet()) {
            // String.valueOf turns a null key or value into the text "null".
            builder.addQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(builder.build()).tag(tag).build(), callback, clazz);
    }

    public <T extends BaseNetBean> void post(String url, Map<Object, Object> params, NetCallback<T> callback, Class<T> clazz, Object tag) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<Object, Object> param : session(params).entrySet()) {
            body.add(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(url).post(body.build()).tag(tag).build(), callback, clazz);
    }

    /** The params with the session added. */
    private static Map<Object, Object> session(Map<Object, Object> params) {
        Context context = BshopApplication.getInstance();
        // The copy leaves the caller's map untouched and keeps its order; params must not be null.
        // If params already hold ucid or st, their values are replaced but keep their place.
        Map<Object, Object> all = new LinkedHashMap<>(params);
        all.put("ucid", AccountUtils.getUcid(context));
        all.put("st", AccountUtils.getSt(context));
        return all;
    }

    private <T extends BaseNetBean> void send(final Request request, final NetCallback<T> callback, final Class<T> clazz) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, null, null, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read here, on OkHttp's thread, because string() blocks until the whole body has
                // arrived.
                final String json = response.body().string();
                T parsed = null;
                try {
                    // A malformed body makes Gson throw a RuntimeException, caught so it ends as a
                    // failure below, as does a null result.
                    parsed = BshopApplication.getInstance().getJsonParser().fromJson(json, clazz);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The Runnable can only capture an effectively final local, and parsed is
                // reassigned.
                final T bean = parsed;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bean == null) {
                            // Nothing parsed: the HTTP status goes out as the message, e.g. "502
                            // Bad Gateway", with no json.
                            callback.onFailure(request, response, null, response.code() + " " + response.message());
                        } else if (bean.code != BaseNetBean.CODE_OK) {
                            // The whole reply goes in the returnCode slot, with the server's msg.
                            callback.onFailure(request, response, json, bean.msg);
                        } else {
                            // onSuccessJson always runs before onSuccess, with the same response.
                            callback.onSuccessJson(response, json);
                            callback.onSuccess(response, bean);
                        }
                    }
                });
            }
        });
    }
}
