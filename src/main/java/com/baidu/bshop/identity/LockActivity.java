/*
 * Gesture-lock screen: the user draws a pattern, which is compared with the lock key stored in
 * SPUtil. On a match, the screen resets the stored error count and gesture flag and signs in again
 * automatically with the saved name and password. After five misses in a row it drops the key and
 * logs out. If the auto sign-in fails or no credentials are saved, UCLoginActivity is opened with
 * request code 2, and a 49 result from it is passed on before this screen closes. A handler clears
 * a wrong drawing after CLEAR_DELAYED_TIME milliseconds unless the user starts a new one first.
 */
package com.baidu.bshop.identity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UcUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.utils.YeYingUtil;
import com.baidu.bshop.widget.LockPatternView;
import com.baidu.bshop.widget.LockPatternView.DisplayMode;
import com.baidu.bshop.widget.LockPatternView.OnPatternListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockActivity extends Activity implements
        OnPatternListener {
    /**
     * When this boolean extra is true, the forget-password link is hidden.
     */
    public static final String EXTRA_HIDE_FORGET = "hide_Forget";
    LockPatternView lockPatternView;
    /**
     * True while a delayed CLEAR_PATTERN message is pending after a wrong drawing.
     */
    private boolean isPatternWrong = false;
    private TextView mHeadTextView;
    private TextView mForgetPassWord;

    public static final int CLEAR_PATTERN = 1;
    public static final int CLEAR_DELAYED_TIME = 1000;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CLEAR_PATTERN:
                lockPatternView.clearPattern();
                break;
            default:
                break;
            }
        }
    };
    private Dialog mLoadingDialog;
    Context mContext;

    /**
     * Skips dismissal while finishing, or when the dialog was never created or is already hidden.
     */
    public void dismissLoadingDialog() {
        if (!isFinishing() && mLoadingDialog != null
                && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the sign-in screen started from ucAutoLogin. Only result 49 closes
        // this screen, passing 49 back; any other result leaves the lock screen showing.
        if(requestCode == 2 && resultCode == 49){
            setResult(49);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LockActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
        // Back sets result 49 and closes, the same result this screen passes on from the sign-in
        // screen.
        setResult(49);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // With no stored key there is nothing to check, so the gesture flag is turned off and the
        // activity closes without a layout. No listeners are attached.
        if (SPUtil.getLockkey(this) == null) {
            SPUtil.setGustureLock(this, false);
            finish();
        } else {
            setContentView(R.layout.activity_lock);
            lockPatternView = (LockPatternView) findViewById(R.id.lock_view);
            lockPatternView.setOnPatternListener(this);
            mHeadTextView = (TextView) findViewById(R.id.text_head);
            mHeadTextView.setTextColor(getResources().getColor(R.color.font_black));
            if(getIntent() != null && getIntent().getBooleanExtra("modifylock", false)){
            	mHeadTextView.setText("请输入旧的手势密码");
            }else{
            	mHeadTextView.setText("请输入手势密码");
            }

            mForgetPassWord = (TextView) findViewById(R.id.forget_textview);
            mForgetPassWord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Forgetting the pattern removes the key and logs out, but still reports
                    // RESULT_OK.
                    SPUtil.setLockKey(LockActivity.this, null);
                    IdentityMananger.getInstance().ucLogout(mContext);
                    setResult(RESULT_OK);
                    finish();
                }
            });

            if (getIntent().getBooleanExtra(EXTRA_HIDE_FORGET, false)) {
                mForgetPassWord.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPatternStart() {
        // Starting a new drawing before the delayed clear fires cancels it, so the new pattern is
        // not wiped halfway through.
        if (isPatternWrong) {
            mHandler.removeMessages(CLEAR_PATTERN);
            isPatternWrong = false;
        }
    }

    @Override
    public void onPatternDetected(List pattern) {
        // A null stored key never equals the drawn string, so that case counts as a miss.
        if (LockPatternView.patternToString(this, pattern).equals(
                SPUtil.getLockkey(this))) {
        	// In the modify flow a correct old pattern opens LockSetupActivity, and this screen
        	// still goes on to reset the count and auto sign-in.
        	if(getIntent().getBooleanExtra("modifylock", false)){
        		Intent intent = new Intent(this, LockSetupActivity.class);
        		intent.putExtra("modifylock", true);
        		startActivity(intent);
        	}
            SPUtil.setLockErrorCount(this, 0);
            SPUtil.setGustureLock(this, false);
            setResult(RESULT_OK);
            ucAutoLogin();
        } else {
            // The count lives in SPUtil rather than a field. For example, a stored 0 becomes 1 and
            // the hint shows 4 tries left; the fifth miss stores 5 and reaches the limit.
            int count = SPUtil.getLockErrorCount(this);
            LogUtils.i("LockActivity", "count" + count);
            count++;
            SPUtil.setLockErrorCount(this, count);
            if (5 <= count) {
                SPUtil.setLockKey(this, null);
                IdentityMananger.getInstance().ucLogout(mContext);
                setResult(RESULT_OK);
                LockActivity.this.finish();
                
            } else {
                mHeadTextView.setText(String.format(getString(R.string.gusturelock_error_count), 5-count));
                mHeadTextView.setTextColor(getResources().getColor(R.color.red));
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                mHandler.sendEmptyMessageDelayed(CLEAR_PATTERN,
                        CLEAR_DELAYED_TIME);
                isPatternWrong = true;
            }
        }
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List pattern) {
    }

    protected void onPause() {
    	// Records when the user left, in Config.leaveTime.
    	Config.leaveTime = System.currentTimeMillis();
    	LogUtils.i("手势密码", "leaveTime"+Config.leaveTime);
        super.onPause();
    }

    public void ucAutoLogin() {
        // The dialog opens before the branch. The success path dismisses it and finishes, and the
        // error and no-credential paths dismiss it before opening the sign-in screen.
        showLoadingDialog();

        String username = SPUtil.getUcName(mContext);
        String pwd = SPUtil.getUcPwd(mContext);
        if (username != null && pwd != null) {
            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();

            try {
                // The name goes at index 0 and the password at index 1. The reply's "add" array is
                // read back in the same order at 491.
                ja.put(0, username);
                ja.put(1, pwd);
                jo.put("add", ja);
                jo.put("channelId", SPUtil.getCloudChannelid(mContext));
                jo.put("appVersion", Util.getVersionName(mContext));
                jo.put("lbsInfo", LocationUtil.getInstance().splitLocation());
                new VolleyRequest(mContext, UrlConfig.AUTO_LOGIN,
                        1, jo, false).execute(new OnResponseListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing field throws into the catch, which takes the onError path.
                            // If "add" is the missing one, the new st and UserInfo have already
                            // been saved before onError clears ucid and st.
                            String st = response.getString("st");
                            SPUtil.setSt(mContext, st);
                                UserInfo ui = UserInfo.getInstance();
                                ui.update(response);

                                YeYingUtil.initWithUrl(mContext,
                                        ui.getIndustryId());
                                SPUtil.setUcVaild(mContext, true);
                                JSONArray addArray = response.getJSONArray("add");
                                SPUtil.setUcName(getApplicationContext(),
                                        addArray.getString(0));
                                SPUtil.setUcPwd(getApplicationContext(),
                                        addArray.getString(1));
                                // 登入成功，设置cookie
                                UcUtils.setCookies(".shop.example",
                                        mContext);
                        } catch (JSONException e) {
                            LogUtils.e("自动登录", e.getMessage());
                            onError(new VolleyError(e.toString()), true);
                            return;
                        }
                        // 登入界面退出
                        dismissLoadingDialog();
                        finish();

                    }

                    @Override
                    public void onProgress(long process, long max) {

                    }

                    @Override
                    public void onError(VolleyError error, boolean noMsg) {
                        // A failed sign-in clears the validity flag, ucid and st but keeps the
                        // saved name and password. It then opens the sign-in screen under request
                        // code 2.
                        dismissLoadingDialog();
                        SPUtil.setUcVaild(mContext, false);
                        SPUtil.setUcid(mContext, null);
                        SPUtil.setSt(mContext, null);
                        Intent mIntent = new Intent(mContext,
                                UCLoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivityForResult(mIntent, 2);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Nothing to sign in with again: the sign-in screen, as when the auto sign-in fails.
            dismissLoadingDialog();
            SPUtil.setUcVaild(mContext, false);
            SPUtil.setUcid(mContext, null);
            SPUtil.setSt(mContext, null);
            Intent mIntent = new Intent(mContext, UCLoginActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(mIntent, 2);
        }
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled by back or an outside touch, so
     * it stays up until a sign-in path dismisses it.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.loadingdialog);
            mLoadingDialog.setContentView(R.layout.loading_dialog);
        }

        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }
}
