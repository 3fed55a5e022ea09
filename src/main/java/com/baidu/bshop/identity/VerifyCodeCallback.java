/*
 * Handles the server reply to the phone-and-code check. On success it gathers the returned user
 * names, which may be none, and opens ChooseUserNameActivity with request code 100.
 * ForgetUserNameActivity.onActivityResult watches for that request code. Both paths hide the
 * loading dialog first.
 */
package com.baidu.bshop.identity;

import android.content.Intent;

import com.baidu.bshop.bean.UserName;
import com.baidu.bshop.bean.UserNameBean;
import com.baidu.bshop.net.NetCallback;
import com.baidu.bshop.utils.ToastUtil;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyCodeCallback extends NetCallback<UserNameBean> {

    final ForgetUserNameActivity activity;

    /**
     * Passed on as extras to the picker screen along with the name list.
     */
    final String phone;
    final String code;

    VerifyCodeCallback(final ForgetUserNameActivity activity, String phone, String code) {
        this.activity = activity;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public void onFailure(Request request, Response response, String returnCode, String msg) {
        activity.showLoadingDialog(false);
        // returnCode is parsed as a JSON object and its msg field is shown as the toast. Three
        // cases fall back to the generic failure toast: a null value, text that is not JSON, and a
        // missing msg key, which makes getString throw JSONException.
        if (returnCode == null) {
            ToastUtil.showToast(activity, "提交失败");
        } else {
            try {
                JSONObject json = new JSONObject(returnCode);
                String msg_str = json.getString("msg");
                ToastUtil.showToast(activity, msg_str);
            } catch (JSONException e) {
                ToastUtil.showToast(activity, "提交失败");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(Response response, UserNameBean bean) {
        activity.showLoadingDialog(false);
        ArrayList<UserName> list = new ArrayList<UserName>();
        // Missing data or list leaves the list empty rather than null. The picker then shows its
        // empty page.
        if(bean.data != null && bean.data.list != null){
            list.addAll(bean.data.list);
        }

        Intent intent = new Intent(activity, ChooseUserNameActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("verify_code", code);
        intent.putExtra("user_name_list", list);
        activity.startActivityForResult(intent, 100);
    }
}
