/*
 * Runs the settings screen: the gesture lock switch, the bound passport line, password change,
 * logout and the version label. The lock switch is kept in SPUtil. Tapping it opens the lock
 * screen to turn it off or the setup screen to turn it on, and the stored value changes only when
 * that screen returns RESULT_OK; refreshView then redraws from storage. The passport line is first
 * drawn from the cached UserInfo singleton, then redrawn after a server fetch and after a
 * successful unbind.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.identity.IdentityMananger;
import com.baidu.bshop.identity.LockActivity;
import com.baidu.bshop.identity.LockSetupActivity;
import com.baidu.bshop.identity.UcModifyPwdActivity;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.DialogUtil;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UcUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.CircleImageView;
import com.baidu.bshop.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult whether the lock check for turning the lock off or
     * the setup for turning it on has returned.
     */
    private static final int CODE_CLOSE_LOCK = 500;
    private static final int CODE_OPEN_LOCK = 600;
    private Button mGestureButton;
    private RelativeLayout mModifyGestureLayout;
    CircleImageView mHeadImageView;
    private TextView mPassNameTv;
    private TextView mUnbindTv;
    private TextView mCurrentGestureStatu;

    /**
     * Chooses by the stored switch, not the button state. With the lock on, the lock screen is
     * opened with the hide_Forget extra before it can turn off; with it off, the setup screen
     * opens with modifylock. Cancelling either leaves the switch unchanged.
     */
    private void gestureCheckedChanged() {
        if (SPUtil.getLockSwitch(mContext)) {
            Intent intent = new Intent(mContext, LockActivity.class);
            intent.putExtra("hide_Forget", true);
            startActivityForResult(intent, CODE_CLOSE_LOCK);
        } else {
            Intent intent = new Intent(mContext, LockSetupActivity.class);
            intent.putExtra("modifylock", true);
            startActivityForResult(intent, CODE_OPEN_LOCK);
        }
    }

    /**
     * Fetches user data with empty parameters; on success the singleton is updated and the
     * passport line redrawn. A parse failure is only printed and errors are ignored, so the screen
     * keeps the cached values.
     */
    private void getUserInfo() {
        JSONObject mRequestParams = new JSONObject();
        VolleyRequest request = new VolleyRequest(mContext, UrlConfig.GET_USERINFO, 1, mRequestParams, false);
        request.execute(new OnResponseListener() {
            @Override
            public void onResponse(JSONObject reponse) {
                try {
                    UserInfo.getInstance().update(reponse);
                    setPassport();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onError(VolleyError error, boolean noMsg) {

            }
        });
    }

    /**
     * mPassNameTv and mUnbindTv are assigned here before setPassport uses them. The passport line
     * is then drawn from cached data before the fetch starts.
     */
    private void initView() {
        mGestureButton = (Button) findViewById(R.id.button_gesture);
        mGestureButton.setOnClickListener(this);
        mModifyGestureLayout = (RelativeLayout) findViewById(R.id.modify_gesture_layout);
        mModifyGestureLayout.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.modify_password)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.exit)).setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.settings_version_code);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.setting);
        titleBar.getLeftBtn().setOnClickListener(this);
        mHeadImageView = (CircleImageView)findViewById(R.id.setting_head_img);
        mHeadImageView.setImageResource(R.drawable.spalsh_head_img);
        TextView memo = (TextView) findViewById(R.id.head_tv);
        memo.setText(UserInfo.getInstance().getMemo());
        TextView ucname = (TextView) findViewById(R.id.ucname_tv);
        ucname.setText("账号：" + UserInfo.getInstance().getUcname());
        findViewById(R.id.pass_no_name_tv).setVisibility(View.GONE);
        mPassNameTv = (TextView) findViewById(R.id.pass_name_tv);
        mUnbindTv = (TextView) findViewById(R.id.unbind_tv);
        setPassport();
        getUserInfo();
    }

    private void refreshView() {
        if (SPUtil.getLockSwitch(this)) {
            mGestureButton.setSelected(true);
            mModifyGestureLayout.setVisibility(View.VISIBLE);
        } else {
            mGestureButton.setSelected(false);
            mModifyGestureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any passport id other than "0" counts as bound, including a null id, since "0".equals(null)
     * is false. Only the bound case shows the name formatted into pass_name and the clickable
     * unbind link.
     */
    final void setPassport() {
        if (!"0".equals(UserInfo.getInstance().getPassportId())) {
            mPassNameTv.setText(String.format(getResources().getString(R.string.pass_name), UserInfo.getInstance().getPassportName()));
            mUnbindTv.setVisibility(View.VISIBLE);
            mUnbindTv.setOnClickListener(this);
        } else {
            mUnbindTv.setVisibility(View.GONE);
            mPassNameTv.setText(getResources().getString(R.string.no_bind));
        }
    }

    /**
     * On success, the local passport is reset to an empty name and id "0" before setPassport, so
     * the line switches to the unbound text; cookies are cleared and set again for the given
     * domain. Failure only shows a toast and leaves all state as it was.
     */
    final void unBind() {
        JSONObject mRequestParams = new JSONObject();
        VolleyRequest request = new VolleyRequest(mContext, UrlConfig.UNBIND_PASS, 1, mRequestParams, false);
        request.execute(new OnResponseListener() {
            @Override
            public void onResponse(JSONObject object) {
                UserInfo.getInstance().setPassportName("");
                UserInfo.getInstance().setPassportId("0");
                Util.removeCookie(mContext);
                UcUtils.setCookies(".baidu.com", mContext);
                ToastUtil.showSuccessToast(mContext, "解绑成功");
                setPassport();
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onError(VolleyError error, boolean noMsg) {
                ToastUtil.showErrorToast(mContext, "解绑失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_CLOSE_LOCK:
                    mModifyGestureLayout.setVisibility(View.GONE);
                    SPUtil.setLockSwitch(mContext, false);
                    break;
                case CODE_OPEN_LOCK:
                    mModifyGestureLayout.setVisibility(View.VISIBLE);
                    SPUtil.setLockSwitch(mContext, true);
                    break;
            }
            refreshView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;
            case R.id.button_gesture:
                gestureCheckedChanged();
                break;
            case R.id.modify_gesture_layout:
                // With no saved pattern key, the row opens setup directly; otherwise the lock
                // screen is opened first with the modifylock extra.
                if (SPUtil.getLockkey(mContext) == null) {
                    Intent setupSetPatternIntent = new Intent(mContext, LockSetupActivity.class);
                    startActivity(setupSetPatternIntent);
                } else {
                    Intent intent = new Intent(mContext, LockActivity.class);
                    intent.putExtra("modifylock", true);
                    startActivity(intent);
                }
                break;
            case R.id.modify_password:
                Mtj.onEvent(mContext, "ModifyPwd", "修改密码");
                Intent intent = new Intent(mContext, UcModifyPwdActivity.class);
                intent.putExtra("from", "setting");
                startActivity(intent);
                break;
            case R.id.exit:
                showExitDialog();
                break;
            case R.id.unbind_tv:
                // Unbinding needs confirmation: the left button runs unBind, and the right one
                // only closes the dialog.
                showNormalDialog("确认解绑", "解绑操作将解除百度钱包与您账户的绑定，确认解绑吗？", "解绑", "取消", new OnClickDialog() {
                    @Override
                    public void onLeftClick() {
                        unBind();
                    }

                    @Override
                    public void onRightClick() {
                    }

                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * Offers two choices. The account-exit entry dismisses the dialog, clears cookies, logs out
     * through IdentityMananger and then calls ucLogin; the other entry only dismisses the dialog.
     */
    public void showExitDialog() {
        final DialogUtil dialog = new DialogUtil(this);
        dialog.initDialog(R.layout.resist_ucexit_layout, 0);
        dialog.showAnimationDialog();
        View v = dialog.getView();
        TextView exitUCTextView = (TextView) v.findViewById(R.id.exit_uc);
        exitUCTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.disMissDialog();
                Util.removeCookie(mContext);
                IdentityMananger.getInstance().ucLogout(mContext);
                ucLogin();
            }
        });
        TextView exitTextView = (TextView) v.findViewById(R.id.resist_exit);
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.disMissDialog();

            }
        });

    }
}
