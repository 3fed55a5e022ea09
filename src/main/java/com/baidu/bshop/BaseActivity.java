package com.baidu.bshop;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bshop.identity.LockActivity;
import com.baidu.bshop.identity.UCLoginActivity;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.PermissionUtil;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.TitleBar;
import com.baidu.crabsdk.CrabSDK;

public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    private TitleBar mTitleBar;
    Dialog mLoadingDialog;
    Dialog mConfirmDialog;

    public static final String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is null until onCreate runs.
        mContext = this;
    }

    /**
     * Skipped while finishing so no window is shown for a closing activity. The isShowing check
     * makes repeat calls no-ops.
     */
    public void showDialog(Dialog dialog) {
        if (!isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void disMissDialog(Dialog dialog) {
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showLoadingDialog(boolean show) {
        if (show) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, R.style.MyDialog);
                mLoadingDialog.setContentView(R.layout.dialog_loading);
            }
            // The single loading dialog is reused across calls. It blocks back and outside touches
            // while shown, and hiding it restores cancelability.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);

            showDialog(mLoadingDialog);
        } else if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(true);

            disMissDialog(mLoadingDialog);
        }
    }

    public void showLoadingDialog(boolean show, int delay) {
        if (show) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, R.style.MyDialog);
                mLoadingDialog.setContentView(R.layout.dialog_loading);
            }
            // delay is in milliseconds. For example, 3000 ignores back and outside touches for the
            // first 3 s. The runnable still fires if the dialog was hidden or shown again
            // meanwhile.
            if (delay > 0) {
                // Not cancelable until the delay has passed
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.setCancelable(true);
                        mLoadingDialog.setCanceledOnTouchOutside(true);
                    }
                }, delay);
            } else {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(true);
            }

            showDialog(mLoadingDialog);
        } else if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(true);

            disMissDialog(mLoadingDialog);
        }
    }

    public void dismissLoadingDialog() {
        disMissDialog(mLoadingDialog);
    }

    public void showNormalDialog(String title, String content, final String cancel, String confirm, final OnClickDialog dialog) {
        // Built once and reused. Only texts and listeners are reset per call, so only the latest
        // callback runs.
        if (mConfirmDialog == null) {
            mConfirmDialog = new Dialog(this, R.style.MyConfirmDialog);
            mConfirmDialog.setContentView(R.layout.dialog_normal2);
            View llDialog = mConfirmDialog.findViewById(R.id.ll_dialog);
            // The cast requires ll_dialog's parent in dialog_normal2 to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llDialog.getLayoutParams();
            // 83% of screen width, e.g. 1080 px gives 896 px.
            layoutParams.width = (int) (Util.getScreenWidth(this) * 0.83);
            llDialog.setLayoutParams(layoutParams);
            mConfirmDialog.setCancelable(false);
            mConfirmDialog.setCanceledOnTouchOutside(false);
        }

        TextView tvTitle = (TextView) mConfirmDialog.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);

        TextView tvContent = (TextView) mConfirmDialog.findViewById(R.id.tv_dialog_content);
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }

        TextView tvCancel = (TextView) mConfirmDialog.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) mConfirmDialog.findViewById(R.id.tv_confirm);

        RelativeLayout layoutBtns = (RelativeLayout) mConfirmDialog.findViewById(R.id.layout_btns);
        TextView tvSingleConfirm = (TextView) mConfirmDialog.findViewById(R.id.tv_single_confirm);
        // A null or empty cancel label shows one button, and it reports onRightClick like the
        // confirm button.
        if (TextUtils.isEmpty(cancel)) {
            layoutBtns.setVisibility(View.GONE);
            tvSingleConfirm.setVisibility(View.VISIBLE);
            tvSingleConfirm.setText(confirm);
            tvSingleConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disMissDialog(mConfirmDialog);

                    if (dialog != null) {
                        dialog.onRightClick();
                    }
                }
            });
        } else {
            tvCancel.setText(cancel);
            tvConfirm.setText(confirm);
            layoutBtns.setVisibility(View.VISIBLE);
            tvSingleConfirm.setVisibility(View.GONE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disMissDialog(mConfirmDialog);

                    if (dialog != null) {
                        dialog.onLeftClick();
                    }
                }
            });
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disMissDialog(mConfirmDialog);

                    if (dialog != null) {
                        dialog.onRightClick();
                    }
                }
            });
        }

        showDialog(mConfirmDialog);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mtj.onPause(this);
        CrabSDK.doActivityStop(this);

        Config.leaveTime = System.currentTimeMillis();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Mtj.onResume(this);
        CrabSDK.doActivityStart(this);

        if (!SPUtil.isUcValid(mContext)) {
            LogUtils.e(TAG, "退出登录");
            ucLogin();
        } else {
            long enterTimer = System.currentTimeMillis();
            LogUtils.i(TAG, "enterTime:" + enterTimer + "\nleaveTime:" + Config.leaveTime);
            // Away for more than five minutes: require gesture unlock or a new login
            if (enterTimer - Config.leaveTime > 5 * 60 * 1000) {

                // With the lock switch on, the user unlocks by gesture (request code 1); otherwise
                // stored credentials are cleared and login opens.
                if (SPUtil.getLockSwitch(this)) {
                    SPUtil.setGustureLock(mContext, true);
                    startActivityForResult(new Intent(this, LockActivity.class), 1);
                } else {
                    ucLogin();
                }

            }

        }

    }

    public interface OnClickDialog {
        public void onLeftClick();
        public void onRightClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.e(TAG, requestCode + "BaserequestCode" + resultCode + "resultCode");
        // Codes 1 and 2 are the lock and login screens started from onResume and ucLogin. Result
        // 49 from either returns to MainActivity with EXIT set, clearing the activities above it.
        if (1 == requestCode || 2 == requestCode) {
            if (49 == resultCode) {
                LogUtils.e(TAG, requestCode + "BaserequestCode");
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
            }
        }

    }

    public void showSingleDialog(String title, String content) {
        // A new dialog each call, placed 180 dp below the top and centered horizontally. Texts are
        // set after show and still appear.
        final Dialog dialog = new Dialog(this, R.style.MyConfirmDialog);
        dialog.setContentView(R.layout.dialog_normal1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);


        lp.y = Util.dip2px(mContext, 180);
        window.setAttributes(lp);
        showDialog(dialog);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_dialog_content);
        tvTitle.setText(title);
        tvContent.setText(content);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_single_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Dials only if CALL_PHONE is granted; otherwise nothing happens.
     */
    final void callPhone(String phoneNum) {
        Intent intent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    String mNum;

    public void checkCall(String phoneNum){
        // Kept so the grant callback for request code 4 can dial the number after the permission
        // prompt.
        mNum = phoneNum;
        boolean able = PermissionUtil.checkPermission(mContext, 4);
        if(!able){
            PermissionUtil.requestPermissions(this, 4);
        }else{
            callPhone(phoneNum);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.PermissionsResult() {
            @Override
            public void onGranted(int requestCode) {
                switch (requestCode) {
                    case 4:
                        callPhone(mNum);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onDenied(int requestCode) {
                switch (requestCode) {
                    // A denial of code 3 shows a toast asking for camera permission before upload.
                    // Other denials are silent.
                    case 3:
                        ToastUtil.showErrorToast(mContext, "请先开始相机权限，才可上传资料");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Clears the stored session before opening login. onResume calls this on every return while
     * SPUtil reports the session invalid, so the login screen must restore validity or the prompt
     * repeats.
     */
    public void ucLogin() {
        SPUtil.setUcVaild(mContext, false);
        SPUtil.setUcid(mContext, null);
        SPUtil.setSt(mContext, null);

        final Intent it = new Intent(this, UCLoginActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(it, 2);

        // Zero animation ids switch to the login screen without a transition.
        overridePendingTransition(0, 0);
    }
}
