/*
 * Stores the "key" string from the public-key response in the activity's mPKey, which submit uses
 * for encryption; if "key" is missing, or an error arrives, mPKey keeps its previous value.
 */
package com.baidu.bshop.identity;

import com.android.volley.VolleyError;
import com.baidu.bshop.network.OnResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class PublicKeyListener implements OnResponseListener {

    final UcModifyPwdActivity activity;

    PublicKeyListener(UcModifyPwdActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(JSONObject jsonObject) {
        try {
            activity.mPKey = jsonObject.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override public void onError(VolleyError volleyError, boolean noMsg) {
    }

    @Override public void onProgress(long offset, long total) {
    }

}
