package com.baidu.bshop.identity;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.baidu.bshop.R;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Password change result. From settings it continues through toMain. From the other entry it
 * returns RESULT_OK to the caller and closes.
 */
class ChangePwdListener implements OnResponseListener {

    final UcModifyPwdActivity activity;

    ChangePwdListener(UcModifyPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        LogUtils.e("verify", jsonObject.toString());
        if (activity.mCurrentFrom.equals(UcModifyPwdActivity.FROM_SETTING)) {
            ToastUtil.showSuccessToast(activity.getApplicationContext(), R.string.toast_pwd_change_success);
            activity.toMain();
        } else {
            ToastUtil.showSuccessToast(activity.getApplicationContext(), R.string.toast_pwd_reset_success);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onError(VolleyError volleyError, boolean noMsg) {
        try {
            // The error message is parsed as JSON and its "msg" is shown. A network error (its
            // message may be null) has had VolleyRequest's toast; any other error without a msg
            // gets the connection toast here.
            JSONObject error = new JSONObject(volleyError.getMessage());
            String msg = error.getString("msg");
            if (msg != null) {
                ToastUtil.showErrorToast(activity.getApplicationContext(), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (noMsg) {
                ToastUtil.showErrorToast(activity.getApplicationContext(), R.string.app_request_msg_connect_error);
            }
        }
    }

    @Override
    public void onProgress(long offset, long total) {
    }

}
