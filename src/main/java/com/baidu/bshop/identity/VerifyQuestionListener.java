/*
 * On a successful verify, shows a toast, marks the verification valid, saves the activity's st and
 * ucid, resets the lock error count to zero and calls toMain. On an error it shows the server's
 * "msg" text.
 */
package com.baidu.bshop.identity;

import com.android.volley.VolleyError;
import com.baidu.bshop.R;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.ToastUtil;

import org.json.JSONObject;

class VerifyQuestionListener implements OnResponseListener {

    final UcVerifyQuestionActivity activity;

    VerifyQuestionListener(UcVerifyQuestionActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(JSONObject jsonObject) {
        LogUtils.e("verify", jsonObject.toString());
        ToastUtil.showSuccessToast(activity.getApplicationContext(), R.string.toast_verify_success);
        SPUtil.setUcVaild(activity.getApplication(), true);
        SPUtil.setSt(activity.getApplication(), activity.mSt);
        SPUtil.setUcid(activity.getApplication(), activity.mUcid);
        // The count goes back to zero after a successful verify, so earlier lock errors no longer
        // count.
        SPUtil.setLockErrorCount(activity.getApplication(), 0);
        activity.toMain();
    }

    @Override public void onError(VolleyError volleyError, boolean noMsg) {
        try {
            // Shows the "msg" field of the JSON error message. A network error (its message may be
            // null) has had VolleyRequest's toast; any other error without a msg gets the
            // connection toast here.
            JSONObject error = new JSONObject(volleyError.getMessage());
            String msg = error.getString("msg");
            ToastUtil.showErrorToast(activity.getApplicationContext(), msg);
        } catch (Exception e) {
            e.printStackTrace();
            if (noMsg) {
                ToastUtil.showErrorToast(activity.getApplicationContext(), R.string.app_request_msg_connect_error);
            }
        }
    }

    @Override public void onProgress(long offset, long total) {
    }

}
