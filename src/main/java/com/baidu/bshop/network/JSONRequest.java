/*
 * Sends a JSON object to the server as a single form field and parses the reply body into a
 * JSONObject. getParams puts the serialized object under "data", Volley's default getBody encodes
 * that map, and getHeaders attaches the process-wide cookie held in Config.COOKIE.
 * parseNetworkResponse refreshes that shared cookie from login replies, so later JSONRequests send
 * the new session. A body that is not valid JSON becomes a ParseError for the error listener.
 */
package com.baidu.bshop.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequest extends Request {

    /**
     * Never null when built through VolleyRequest.execute, which refuses a null object before
     * creating this request.
     */
    private JSONObject mBodyParams;

    private Listener listener;
    /**
     * Reused across calls, so each getParams call overwrites the same single "data" entry.
     */
    Map mMap = new HashMap();

    public JSONRequest(int method, String url, JSONObject jsonObject, Listener listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.mBodyParams = jsonObject;
    }

    @Override
    protected void deliverResponse(Object response) {
        // Volley hands the parsed result back as Object; the cast holds because
        // parseNetworkResponse only returns success with a JSONObject.
        deliverResponse((JSONObject) response);
    }

    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Volley's base implementation form-encodes getParams, so the body is data= followed by
        // the URL-encoded JSON text.
        return super.getBody();
    }

    public String getCookies() {
        return Config.COOKIE;
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        Map headers;
        // A stored cookie replaces all default headers with a map holding only Cookie; with a null
        // or empty cookie, Volley's own headers are used.
        if (!TextUtils.isEmpty(Config.COOKIE)) {
            headers = new HashMap();
            headers.put("Cookie", Config.COOKIE);
        } else {
            headers = super.getHeaders();
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        mMap.put("data", mBodyParams.toString());
        return mMap;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse networkResponse) {
        Response result;
        String str;
        String cookie = "";
        try {
            cookie = networkResponse.headers.get("Set-Cookie");
            // login responses carry the session cookie used by later requests
            if (this.getUrl().contains("douclogin") ||
                    this.getUrl().contains("autologin")) {
                // If a login reply has no Set-Cookie header, this stores null, and getHeaders then
                // stops sending a cookie.
                Config.COOKIE = cookie;
            }
            LogUtils.e("JSONRequest", "cookies:" + (cookie != null ? "***" : null));
            str = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            // The cache metadata is used only when caching is turned on. Non-JSON text throws
            // JSONException here, giving a ParseError that VolleyRequest passes on with noMsg true
            // and no toast.
            result = Response.success(new JSONObject(str), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
        return result;
    }
}
