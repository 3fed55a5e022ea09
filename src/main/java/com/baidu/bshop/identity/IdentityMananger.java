/*
 * Signs the user out through a shared instance. It sends the stored ucid and st token to the
 * logout URL, and only logs the response or error. Then, without waiting for the reply, it wipes
 * the cached UserInfo and the stored ucid, token, name, password and validity flag.
 */
package com.baidu.bshop.identity;

import android.content.Context;

import com.android.volley.VolleyError;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdentityMananger {
    /**
     * 用于IdManager的引用
     */
    private static IdentityMananger sInstance = null;

    /**
     * 获取IdentityMananger的唯一对象，保证单例
     */
    public static synchronized IdentityMananger getInstance() {
        if (sInstance == null) {
            sInstance = new IdentityMananger();
        }
        return sInstance;
    }
	
	public IdentityMananger() {
	}

    // 退出登录
    public void ucLogout(Context context) {
        JSONObject logOutParams = new JSONObject();
        try {
            logOutParams.put("intUcid", SPUtil.getUcid(context));
            logOutParams.put("strSt", SPUtil.getSt(context));
            // The request is asynchronous, so execute returns before the server answers.
            VolleyRequest vr = new VolleyRequest(context,
                    UrlConfig.DO_UCLOGOUT, 1, logOutParams, false);
            LogUtils.e("Logout", "logout request");
            vr.execute(new OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.e("Logout", response.toString());
                }

                @Override
                public void onError(VolleyError error, boolean noMsg) {
                    LogUtils.e("Logout", error.toString());
                }

                @Override
                public void onProgress(long process, long max) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Local sign-out runs right after the request is queued. It runs whether or not the call
        // succeeds, and also when building the parameters threw.
        UserInfo.getInstance().clearData();
        SPUtil.setUcid(context, null);
        SPUtil.setSt(context, null);
        SPUtil.setUcName(context, null);
        SPUtil.setUcPwd(context, null);
        SPUtil.setUcVaild(context, false);
    }
}
