/*
 * Changes a password from settings, or resets it for a name and password passed in the intent.
 * onCreate reads the extras and asks the server for a public key, which PublicKeyListener stores
 * in mPKey. Submit checks the new password's format and its confirmation. It then adds a tab and
 * the current Unix seconds to the name, old password and new password, RSA-encrypts each with that
 * key and posts them. ChangePwdListener handles the reply and calls toMain on the settings path.
 */
package com.baidu.bshop.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.RSAUtil;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UcUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.ChangeStateButton;
import com.baidu.bshop.widget.ClearEditText;
import com.baidu.bshop.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class UcModifyPwdActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PWD = "pwd";

    private ClearEditText mOldPwdEt;
    private ClearEditText mNewPwdEt;
    private ClearEditText mConfirmPwdEt;
    private Context mContext;
    /**
     * Request code used when toMain opens LockSetupActivity for a result.
     */
    private static final int REQUEST_SETUP = 0x6F;

    public static final String FROM_SETTING = "setting";
    public static final String FROM_UC = "uc";
    public static final String EXTRA_FROM = "from";
    /**
     * Package-private so ChangePwdListener can read it; initView and submit call equals on it, so
     * EXTRA_FROM must be present or they throw NullPointerException.
     */
    String mCurrentFrom;
    /**
     * Null until PublicKeyListener sets it from the server response.
     */
    String mPKey;
    private String mName;
    private String mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucmodifypwd);
        mContext = this;
        // Must be read before initView, which branches on it.
        mCurrentFrom = getIntent().getStringExtra(EXTRA_FROM);
        initView();
        mName = getIntent().getStringExtra(EXTRA_NAME);
        mPwd = getIntent().getStringExtra(EXTRA_PWD);
        getPublicKey();
    }

    private void getPublicKey() {
        JSONObject requestJsonObj = new JSONObject();
        // Sends an empty body; PublicKeyListener handles the reply.
        VolleyRequest request = new VolleyRequest(mContext, UrlConfig.GET_PK, 1, requestJsonObj, false);
        request.execute(new PublicKeyListener(this));
    }

    private void initView() {
        TitleBar titlebarBar = (TitleBar) findViewById(R.id.titlebar);
        titlebarBar.getLeftBtn().setOnClickListener(this);
        titlebarBar.setTitle(R.string.modify_pwd);

        mNewPwdEt = (ClearEditText) findViewById(R.id.newpwd);
        mOldPwdEt = (ClearEditText) findViewById(R.id.oldpwd);
        mConfirmPwdEt = (ClearEditText) findViewById(R.id.confirmpwd);
        ChangeStateButton submit = (ChangeStateButton) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        submit.setEnabled(false);
        TextView username = (TextView) findViewById(R.id.username);
        LinearLayout oldpwd = (LinearLayout) findViewById(R.id.oldpwd_layout);
        // From settings the old password row is shown and handed to the button as a third field;
        // otherwise the username row is shown and only the new and confirm fields are given.
        if (mCurrentFrom.equals(FROM_SETTING)) {
            oldpwd.setVisibility(View.VISIBLE);
            submit.setEditTexts(mNewPwdEt, mConfirmPwdEt, mOldPwdEt);
        } else {
            username.setVisibility(View.VISIBLE);
            submit.setEditTexts(mNewPwdEt, mConfirmPwdEt);
        }
    }

    final void toMain() {
        // If the lock switch is on but no lock key is stored, LockSetupActivity opens first;
        // otherwise the gesture lock flag is cleared, RESULT_OK is set and MainActivity is brought
        // to the top with TO_HOME.
        if (SPUtil.getLockSwitch(UcModifyPwdActivity.this) && TextUtils.isEmpty(SPUtil.getLockkey(this))) {
            startActivityForResult(new Intent(this, LockSetupActivity.class), REQUEST_SETUP);
        } else {
            SPUtil.setGustureLock(UcModifyPwdActivity.this, false);
            setResult(RESULT_OK);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("TO_HOME", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.submit:
                // matches() needs the whole string to be 6 to 32 letters or digits, with at least
                // one uppercase, one lowercase and one digit. For example, "Abc123" passes,
                // "abc123" fails for lacking an uppercase letter, and "Abc12!" fails on the "!".
                if (!mNewPwdEt.getText().toString().matches("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])[a-zA-Z0-9]{6,32}")) {
                    ToastUtil.showErrorToast(getApplicationContext(), R.string.toast_wrong_pwd);
                } else if (!mNewPwdEt.getText().toString().equals(mConfirmPwdEt.getText().toString())) {
                    ToastUtil.showErrorToast(getApplicationContext(), R.string.toast_different_pwd);
                } else {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        JSONObject requestJsonObj = new JSONObject();
        // Work on copies so that every submit starts from the plain values
        String name = mName;
        String pwd = mPwd;
        // From settings the old credentials are the logged-in UserInfo name and the typed old
        // password, not the intent extras.
        if (mCurrentFrom.equals(FROM_SETTING)) {
            name = UserInfo.getInstance().getUcname();
            pwd = mOldPwdEt.getText().toString();
        }
        // Each value becomes value, tab, Unix seconds; e.g. "alice" at 1700000000123 ms becomes
        // "alice\t1700000000".
        name = name + '\t' + System.currentTimeMillis() / 1000;
        pwd = pwd + '\t' + System.currentTimeMillis() / 1000;
        // The confirm field is used; onClick has already checked that it equals the new password
        // field.
        String newPwd = mConfirmPwdEt.getText().toString() + '\t' + System.currentTimeMillis() / 1000;
        try {
            name = RSAUtil.encryptByPublic(name, UcUtils.dealKey(mPKey));
            pwd = RSAUtil.encryptByPublic(pwd, UcUtils.dealKey(mPKey));
            newPwd = RSAUtil.encryptByPublic(newPwd, UcUtils.dealKey(mPKey));
        } catch (Exception e) {
            // If encryption fails (no key: its request failed), nothing is sent; the user is told
            // and the key is asked for again.
            e.printStackTrace();
            ToastUtil.showErrorToast(getApplicationContext(), R.string.app_request_msg_connect_error);
            getPublicKey();
            return;
        }
        try {
            // The request body carries the three encrypted strings under these keys.
            requestJsonObj.put("strOldUcname", name);
            requestJsonObj.put("strOldPasswd", pwd);
            requestJsonObj.put("strNewPasswd", newPwd);
            VolleyRequest request = new VolleyRequest(mContext, UrlConfig.CHANGE_PWD, 1,
                    requestJsonObj, false);
            request.execute(new ChangePwdListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
