/*
 * Builds and sends one JSON API call and turns the server's status envelope into callbacks on an
 * OnResponseListener. The constructors store context, URL, method and parameters, and addParams
 * stamps identity and device fields into the parameter object before anything is sent. execute or
 * executeNoToast wraps the object in a JSONRequest with a 15-second timeout and no retries, then
 * queues it on the shared VolleyQueueInstance queue. Status 0 delivers only "data"; other statuses
 * and transport errors reach onError, and the execute path also shows toasts and signs out expired
 * sessions.
 */
package com.baidu.bshop.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.baidu.bshop.R;
import com.baidu.bshop.identity.IdentityMananger;
import com.baidu.bshop.identity.UCLoginActivity;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UcUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest {

    public static final String TAG = VolleyRequest.class.getSimpleName();

    /**
     * Left at 0 by the three-argument constructor, so that path also skips addParams' extra
     * fields.
     */
    private int mMethod;
    /**
     * Replaced on every execute call; only the latest request is kept.
     */
    private JSONRequest req;
    private String mUrl;
    private JSONObject mJSONObject;
    private Context mContext;
    /**
     * Off by default, so replies stay out of Volley's cache unless the five-argument constructor
     * asks for caching.
     */
    private boolean mShouldCache = false;

    private VolleyRequest() {
    }

    public VolleyRequest(Context ctx, String url, int method, JSONObject params, boolean cache) {
        mContext = ctx;
        mUrl = url;
        mMethod = method;
        mJSONObject = params;
        mShouldCache = cache;
        // Runs after mMethod is set, because addParams checks it.
        addParams();
    }

    public VolleyRequest(Context ctx, String url, JSONObject params) {
        mContext = ctx;
        mUrl = url;
        mJSONObject = params;
        addParams();
    }

    private void addParams() {
        // method 0 is GET, which carries no body parameters
        if (mJSONObject != null && mMethod != 0) {
            try {
                // The five account URLs listed here get fixed client and app ids; every other URL
                // gets the ucid and st values saved by SPUtil.
                if(!(VolleyRequest.this.mUrl.equals(UrlConfig.LOGIN_PRECHECK)||
                        VolleyRequest.this.mUrl.equals(UrlConfig.DO_UCLOGIN)||
                        VolleyRequest.this.mUrl.equals(UrlConfig.CHANGE_PWD)||
                        VolleyRequest.this.mUrl.equals(UrlConfig.VERIFY_QUESTION)||
                        VolleyRequest.this.mUrl.equals(UrlConfig.DO_UCLOGOUT))){
                    mJSONObject.put("intUcid", SPUtil.getUcid(mContext));
                    mJSONObject.put("strSt", SPUtil.getSt(mContext));
                } else {
                    mJSONObject.put("intClientId", 115);
                    mJSONObject.put("intAppId", 400);
                }

                // Both branches end by adding the caller's IP and device code.
                mJSONObject.put("strIp", UcUtils.getIp(mContext));
                mJSONObject.put("strDeviceCode", UcUtils.getDeviceCode(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void execute(final OnResponseListener listener) {
        // A null object would make JSONRequest.getParams throw, so the call is reported as an
        // error with noMsg false and nothing is queued.
        if (mJSONObject == null) {
            ToastUtil.showToast(mContext, "参数信息有误");
            listener.onError(null, false);
        }else{
            LogUtils.e(TAG, "===============================");
            LogUtils.e(TAG, "execute mUrl : " + mUrl);
            LogUtils.e(TAG, "execute mParams keys : " + mJSONObject.names());
            LogUtils.e(TAG, "execute ucid = " + SPUtil.getUcid(mContext));
            req =  new JSONRequest(mMethod, mUrl, mJSONObject,
                    new Listener() {
                        @Override
                        public void onResponse(Object jsonObject) {
                            VolleyRequest.this.onResponse(listener, (JSONObject) jsonObject);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyRequest.this.onErrorResponse(listener,error);
                        }
                    } );
            // Uses a 15000 ms timeout, zero retries and a zero backoff multiplier: one attempt,
            // then a TimeoutError.
            req.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0.0f));
            req.setShouldCache(mShouldCache);
            // Volley delivers the callbacks on the main thread, so the toasts and activity starts
            // below run there.
            VolleyQueueInstance.getInstance(mContext).getQueue().add(req);
        }

    }
    /**
     * Works like execute, but replies go to onNoToastResponse and onNoToastErrorResponse, so there
     * are no toasts and no sign-out; a null parameter object still shows a toast.
     */
    public void executeNoToast(final OnResponseListener listener) {
        if (mJSONObject == null) {
            ToastUtil.showToast(mContext, "参数信息有误");

            listener.onError(null, false);
        }else{
            LogUtils.e(TAG, "===============================");
            LogUtils.e(TAG, "execute mUrl : " + mUrl);
            LogUtils.e(TAG, "execute mParams keys : " + mJSONObject.names());
            req =  new JSONRequest(mMethod, mUrl, mJSONObject,
                    new Listener() {
                        @Override
                        public void onResponse(Object jsonObject) {
                            VolleyRequest.this.onNoToastResponse(listener, (JSONObject) jsonObject);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyRequest.this.onNoToastErrorResponse(listener,error);
                        }
                    } );
            req.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0.0f));
            req.setShouldCache(mShouldCache);
            VolleyQueueInstance.getInstance(mContext).getQueue().add(req);
        }

    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    /**
     * Timeout, network, server and no-connection errors get a toast and noMsg false. Anything
     * else, such as the ParseError from a non-JSON body, is passed on with noMsg true and no
     * toast.
     */
    public void onErrorResponse( OnResponseListener listener,VolleyError error) {
        LogUtils.e(TAG, "onErrorResponse " + error.getMessage() + "+" + error.toString());
        if (listener != null) {

            if (error instanceof TimeoutError) {
                ToastUtil.showToast(mContext, R.string.app_request_msg_timeout_error);
                listener.onError(error, false);
            } else if (error instanceof NetworkError) {
                ToastUtil.showToast(mContext, R.string.app_request_msg_timeout_error);
                listener.onError(error, false);
            } else if (error instanceof ServerError) {
                ToastUtil.showToast(mContext, R.string.app_request_msg_connect_error);
                listener.onError(error, false);
            } else if (error instanceof NoConnectionError) {
                ToastUtil.showToast(mContext, R.string.app_request_msg_timeout_error);
                listener.onError(error, false);
            } else {
                listener.onError(error, true);
            }
        }
    }

    /**
     * Keeps the same noMsg values as onErrorResponse, so callers classify errors the same way,
     * only without toasts.
     */
    public void onNoToastErrorResponse( OnResponseListener listener,VolleyError error) {
        LogUtils.e(TAG, "onErrorResponse " + error.getMessage() + "+" + error.toString());
        if (listener != null) {

            if (error instanceof TimeoutError) {
                listener.onError(error, false);
            } else if (error instanceof NetworkError) {
                listener.onError(error, false);
            } else if (error instanceof ServerError) {
                listener.onError(error, false);
            } else if (error instanceof NoConnectionError) {
                listener.onError(error, false);
            } else {
                listener.onError(error, true);
            }
        }
    }

    /**
     * Unlike onResponse, a "data" value that is not an object (for example "data":[1]) throws here
     * and reaches onError with noMsg true. Statuses 5001 and 5003 get no special handling.
     */
    public void onNoToastResponse( OnResponseListener listener,JSONObject jsonObject) {
        LogUtils.d(TAG, "onResponse json : " + jsonObject.toString());
        if (listener != null) {
            try {
                int status = Util.getInt(jsonObject, "status");
                if (status == 0) {
                    if (!jsonObject.isNull("data")) {
                        listener.onResponse(jsonObject.getJSONObject("data"));
                    } else {
                        // 返回空的json对象
                        listener.onResponse(new JSONObject());
                    }
                } else {
                    VolleyError error = new VolleyError(jsonObject.toString());
                    listener.onError(error, true);
                    LogUtils.e(TAG, error.getMessage());
                }

            } catch (JSONException e) {
                listener.onError(new VolleyError(e.toString()), true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the numeric "status" from the envelope. For example, {"status":0,"data":{"id":1}}
     * yields {"id":1}, while {"status":0,"data":null} or a missing "data" yields an empty object.
     */
    public void onResponse(OnResponseListener listener,JSONObject jsonObject) {
        LogUtils.e(TAG, "onResponse json : " + jsonObject.toString());
        if (listener != null) {
            try {
                int status = Util.getInt(jsonObject, "status");
                if (status == 0) {
                    if (!jsonObject.isNull("data")) {
                        // A "data" value that is not an object, such as an array, is replaced by
                        // an empty object rather than reported as an error.
                        try {
                            listener.onResponse(jsonObject.getJSONObject("data"));
                        } catch (Exception e) {
                            listener.onResponse(new JSONObject());// 返回空的json对象
                        }
                    } else {
                        // 返回空的json对象
                        listener.onResponse(new JSONObject());
                    }
                } else if (status == 5001) {
                    // Status 5001: the listener is told first, then the stored session is cleared
                    // and the sign-in screen is opened. An Activity context receives the result
                    // under request code 2.
                    listener.onError(new VolleyError(jsonObject.toString()), true);
                    IdentityMananger.getInstance().ucLogout(mContext);
                    Intent intent = new Intent(mContext, UCLoginActivity.class);
                    // CLEAR_TOP reuses an existing sign-in screen in the task and removes the
                    // screens above it instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).startActivityForResult(intent, 2);
                    } else {
                        // built with the application context: no screen takes the result, so the
                        // sign-in opens in a task of its own
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                } else if(status == 5003){
                    // Status 5003 also shows an error toast saying the account does not exist.
                    listener.onError(new VolleyError(jsonObject.toString()), true);
                    ToastUtil.showErrorToast(mContext,"此账号不存在");
                }else {
                    // All other non-zero statuses pass the whole envelope as the error message, so
                    // callers can read its fields.
                    VolleyError error = new VolleyError(jsonObject.toString());
                    listener.onError(error, true);
                    LogUtils.e(TAG, error.getMessage());
                }

            } catch (JSONException e) {
                // Any JSONException from reading the envelope is reported with noMsg true and no
                // toast.
                listener.onError(new VolleyError(e.toString()), true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-runs addParams so the new object gets the identity and device fields; the method set at
     * construction decides whether they are added.
     */
    public void setJSONObject(JSONObject jsonObject) {
        mJSONObject = jsonObject;
        addParams();
    }

}
