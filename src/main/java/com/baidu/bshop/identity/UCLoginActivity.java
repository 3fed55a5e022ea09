/*
 * Signs in through two requests. precheck sends the typed name to LOGIN_PRECHECK, and login
 * encrypts the name and password with the key from that reply and posts them to DO_UCLOGIN. The
 * second reply picks the next step: the security question, the forced password change, or
 * signedIn. signedIn stores the session in SPUtil and hands over to toMain. keepUser is shared by
 * the question path and signedIn, and a refusal from either request shows the server's msg in
 * mMsgTv through LoginListener.
 */
package com.baidu.bshop.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.RSAUtil;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UcUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.YeYingUtil;
import com.baidu.bshop.widget.ChangeStateButton;
import com.baidu.bshop.widget.ClearEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen, started for result with request code 2 (BaseActivity.ucLogin, VolleyRequest
 * on status 5001, LockActivity when auto sign-in fails). LOGIN_PRECHECK hands out the public key;
 * DO_UCLOGIN takes the name and password encrypted with it as UcModifyPwdActivity does. Back answers
 * 49, which quits the app.
 */
public class UCLoginActivity extends Activity implements View.OnClickListener {

    /**
     * The request code toMain uses to start LockSetupActivity.
     */
    private static final int REQUEST_SETUP = 0x6F;
    private static final int REQUEST_USER_NAME = 0x70;

    private ClearEditText mUserNameEt;
    private ClearEditText mPasswordEt;
    private TextView mMsgTv;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uclogin);
        mContext = this;
        mUserNameEt = (ClearEditText) findViewById(R.id.username);
        mPasswordEt = (ClearEditText) findViewById(R.id.password);
        mMsgTv = (TextView) findViewById(R.id.login_msg);
        ChangeStateButton submit = (ChangeStateButton) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        submit.setEditTexts(mUserNameEt, mPasswordEt);
        findViewById(R.id.forget_user_name).setOnClickListener(this);
        // The field is prefilled with the name stored by the last DO_UCLOGIN success, which writes
        // it on every successful reply.
        mUserNameEt.setText(SPUtil.getUserName(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // The old message is cleared first, so a failure that carries no server msg leaves the
            // label empty.
            mMsgTv.setText("");
            // Only the name is trimmed; the password is sent exactly as typed, spaces included.
            precheck(mUserNameEt.getText().toString().trim(), mPasswordEt.getText().toString());
        } else if (v.getId() == R.id.forget_user_name) {
            startActivityForResult(new Intent(this, ForgetUserNameActivity.class), REQUEST_USER_NAME);
        }
    }

    /** The name chosen on ForgetUserNameActivity fills the name field. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USER_NAME && resultCode == RESULT_OK) {
            mUserNameEt.setText(data.getStringExtra("user_name"));
        }
    }

    private void precheck(final String name, final String pwd) {
        JSONObject requestJsonObj = new JSONObject();
        try {
            requestJsonObj.put("strUcname", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This request carries the name in plain text; the reply's key is what login encrypts both
        // values with.
        new VolleyRequest(mContext, UrlConfig.LOGIN_PRECHECK, 1, requestJsonObj, false).execute(new LoginListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // optBoolean yields false when the reply has no needCode field.
                SPUtil.setNeedCode(mContext, jsonObject.optBoolean("needCode"));
                login(name, pwd, jsonObject.optString("key"));
            }
        });
    }

    /**
     * Each value gets a tab and the current Unix seconds appended before RSA encryption, as in
     * UcModifyPwdActivity.submit.
     */
    final void login(final String name, final String pwd, String key) {
        JSONObject requestJsonObj = new JSONObject();
        try {
            // The seconds come from integer division: at 12345678 ms the value becomes
            // "name\t12345". The clock is read separately for each field, so the two suffixes can
            // differ by one second.
            requestJsonObj.put("strUcname", RSAUtil.encryptByPublic(name + '\t' + System.currentTimeMillis() / 1000, UcUtils.dealKey(key)));
            requestJsonObj.put("strPasswd", RSAUtil.encryptByPublic(pwd + '\t' + System.currentTimeMillis() / 1000, UcUtils.dealKey(key)));
        } catch (Exception e) {
            e.printStackTrace();
            // When encryption throws, no request is sent and the form shows no message.
            return;
        }
        new VolleyRequest(mContext, UrlConfig.DO_UCLOGIN, 1, requestJsonObj, false).execute(new LoginListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The name is stored before the reply is branched on, so every successful reply
                // refills the field next time.
                SPUtil.setUserName(mContext, name);
                // optInt yields 0 for a missing flag, so a reply with neither needVerify nor
                // needModifyPwd goes straight to signedIn.
                if (jsonObject.optInt("needVerify") == 1) {
                    // The question screen stores only ucid, st and ucvalid once answered.
                    try {
                        // keepUser throws when "add" is missing or has fewer than two entries, and
                        // then the question screen is not opened.
                        keepUser(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    Intent intent = new Intent(mContext, UcVerifyQuestionActivity.class);
                    intent.putExtra(UcVerifyQuestionActivity.EXTRA_CONTENT, jsonObject.optString("content"));
                    intent.putExtra(UcVerifyQuestionActivity.EXTRA_QID, jsonObject.optString("qid"));
                    intent.putExtra(UcVerifyQuestionActivity.EXTRA_UCID, jsonObject.optString("ucid"));
                    intent.putExtra(UcVerifyQuestionActivity.EXTRA_ST, jsonObject.optString("st"));
                    // This screen is not finished here and stays under the question screen.
                    startActivity(intent);
                } else if (jsonObject.optInt("needModifyPwd") == 1) {
                    Intent intent = new Intent(mContext, UcModifyPwdActivity.class);
                    intent.putExtra(UcModifyPwdActivity.EXTRA_FROM, UcModifyPwdActivity.FROM_UC);
                    intent.putExtra(UcModifyPwdActivity.EXTRA_NAME, name);
                    intent.putExtra(UcModifyPwdActivity.EXTRA_PWD, pwd);
                    startActivity(intent);
                } else {
                    signedIn(jsonObject);
                }
            }
        });
    }

    /** Stores the session as LockActivity's auto sign-in does, then goes on. */
    final void signedIn(JSONObject response) {
        try {
            // getString throws on a missing ucid or st. Values stored before the failing step stay
            // stored, and toMain is skipped.
            SPUtil.setUcid(mContext, response.getString("ucid"));
            SPUtil.setSt(mContext, response.getString("st"));
            keepUser(response);
            SPUtil.setUcVaild(mContext, true);
            // The lock's error count starts again from zero after a successful sign-in.
            SPUtil.setLockErrorCount(mContext, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        toMain();
    }

    /**
     * The user's data, the name and token that LockActivity's AUTO_LOGIN sends back ("add"), and
     * the session cookie for the web pages.
     */
    private void keepUser(JSONObject response) throws JSONException {
        UserInfo ui = UserInfo.getInstance();
        // The user is updated first, so getIndustryId reads the value from this reply.
        ui.update(response);
        YeYingUtil.initWithUrl(mContext, ui.getIndustryId());
        // Entry 0 of "add" is stored as the name and entry 1 as the password token.
        JSONArray addArray = response.getJSONArray("add");
        SPUtil.setUcName(mContext, addArray.getString(0));
        SPUtil.setUcPwd(mContext, addArray.getString(1));
        UcUtils.setCookies(".shop.example", mContext);
    }

    final void toMain() {
        // If the lock switch is on but no pattern is stored, the pattern must be set up first.
        if (SPUtil.getLockSwitch(this) && TextUtils.isEmpty(SPUtil.getLockkey(this))) {
            startActivityForResult(new Intent(this, LockSetupActivity.class), REQUEST_SETUP);
        } else {
            SPUtil.setGustureLock(this, false);
            // The result is set before finish, so the caller that started this screen with request
            // code 2 gets RESULT_OK.
            setResult(RESULT_OK);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("TO_HOME", true);
            // CLEAR_TOP drops the activities above an existing MainActivity instead of stacking a
            // new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        Config.leaveTime = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        setResult(49);
        finish();
    }

    /** Shows the server's msg of a refusal. */
    private abstract class LoginListener implements OnResponseListener {

        @Override
        public void onError(VolleyError volleyError, boolean noMsg) {
            try {
                // Only a VolleyError whose message is JSON with a msg field shows text. Any other
                // error throws here and the label stays empty.
                mMsgTv.setText(new JSONObject(volleyError.getMessage()).getString("msg"));
            } catch (Exception e) {
                // A network error: VolleyRequest has shown its toast.
                e.printStackTrace();
            }
        }

        /**
         * Progress is ignored for these requests.
         */
        @Override
        public void onProgress(long offset, long total) {
        }
    }
}
