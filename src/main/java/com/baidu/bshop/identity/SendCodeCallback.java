/*
 * Handles the reply to the SMS code request from ForgetUserNameActivity. On success it only hides
 * the loading dialog and shows a toast, leaving the countdown running. On failure it also cancels
 * the countdown and restores the get-code link to its clickable, blue retry state. That way the
 * user can ask for a new code at once instead of waiting out the 60 seconds.
 */
package com.baidu.bshop.identity;

import com.baidu.bshop.R;
import com.baidu.bshop.bean.BaseNetBean;
import com.baidu.bshop.net.NetCallback;
import com.baidu.bshop.utils.ToastUtil;

import okhttp3.Request;
import okhttp3.Response;

final class SendCodeCallback extends NetCallback<BaseNetBean> {

    final ForgetUserNameActivity activity;

    SendCodeCallback(ForgetUserNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Request request, Response response, String returnCode, String msg) {
        super.onFailure(request, response, returnCode, msg);
        activity.showLoadingDialog(false);
        ToastUtil.showToast(activity, "验证码发送失败");
        activity.getCodeText.setClickable(true);
        activity.getCodeText.setTextColor(activity.getResources().getColor(R.color.color_blue));
        activity.getCodeText.setText("重新获取");
        activity.countDownTimer.cancel();
    }

    @Override
    public void onSuccess(Response response, BaseNetBean bean) {
        activity.showLoadingDialog(false);
        ToastUtil.showToast(activity, "验证码发送成功");
    }
}
