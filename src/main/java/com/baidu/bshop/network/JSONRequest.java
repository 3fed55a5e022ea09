package com.baidu.bshop.network;

import android.text.TextUtils;

import com.a.a.a.j;
import com.a.a.m;
import com.a.a.o;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.a.a.v;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequest extends p {

    private JSONObject mBodyParams;

    private v listener;
    Map mMap = new HashMap();

    public JSONRequest(int method, String url, JSONObject jsonObject, v listener, u errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.mBodyParams = jsonObject;
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverResponse((JSONObject) response);
    }

    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    public String getCookies() {
        return Config.COOKIE;
    }

    @Override
    public Map getHeaders() {
        Map localMap;
        if (!TextUtils.isEmpty(Config.COOKIE)) {
            localMap = new HashMap();
            localMap.put("Cookie", Config.COOKIE);
        } else {
            localMap = super.getHeaders();
        }
        return localMap;
    }

    @Override
    protected Map getParams() {
        mMap.put("data", mBodyParams.toString());
        return mMap;
    }

    @Override
    protected t parseNetworkResponse(m networkResponse) {
        t result;
        String str;
        String string = "";
        try {
            str = networkResponse.c.toString();
            string = (String) networkResponse.c.get("Set-Cookie");
            // login responses carry the session cookie used by later requests
            if (this.getUrl().contains("douclogin") ||
                    this.getUrl().contains("autologin")) {
                Config.COOKIE = string;
            }
            LogUtils.e("JSONRequest", "cookies:" + (string != null ? "***" : null));
            str = new String(networkResponse.b, j.a(networkResponse.c));
            result = t.a(new JSONObject(str), j.a(networkResponse));
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            return t.a(new o(localUnsupportedEncodingException));
        } catch (JSONException localJSONException) {
            return t.a(new o(localJSONException));
        }
        return result;
    }
}
