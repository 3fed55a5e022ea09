/*
 * Checks for a newer app version through ClientUpdater and, when the server's version code is
 * higher than the installed one, shows an update dialog whose confirm button asks for
 * write-storage permission and then downloads the package. initUpdater hands mCallBack to the
 * updater, and onCompleted posts to mUpdateHandler before touching any UI. mClientUpdateInfo is
 * shared state: it is set in onCompleted and read by the dialog, the download call and the cancel
 * listener. Download progress arrives as broadcasts on mReceiver, which is registered just before
 * the download starts and unregistered either at FINISH or in onDestroy, with mReceiverRegistered
 * tracking which.
 */
package com.baidu.bshop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Util;
import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONObject;

public class BaseUpdateActivity extends BaseActivity {
    public static final String TAG = BaseUpdateActivity.class.getSimpleName();

    /**
     * When true, an up-to-date check shows a toast, and cancelling the finished-download dialog
     * never exits, even for a forced update.
     */
    protected boolean mIsAboutActivity = false;// 是否是关于界面
    /**
     * Set when the user presses either button of the update dialog.
     */
    public boolean mIsAlreadyAlert;
    /**
     * Built only once and then reused, so its changelog and button set come from the info that
     * first built it.
     */
    private AlertDialog mAlertDialog;
    ProgressDialog mProgressDialog;
    private boolean mReceiverRegistered;
    /**
     * Holds the last info whose version code beat the installed one.
     */
    public ClientUpdateInfo mClientUpdateInfo;
    /**
     * The receiver filters on these exact action strings, so they must match what the updater
     * broadcasts.
     */
    public static final String PROGRESS_CHANGE = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    public static final String STATUS_CHANGE = "com.baidu.clientupdate.download.STATUS_CHANGE";
    public static final String STATUS_MERGE = "com.baidu.clientupdate.download.STATUS_MERGE";
    public static final String STATUS_FAIL = "com.baidu.clientupdate.RSA.STATUS_FAIL";

    Handler mUpdateHandler = new Handler();

    /**
     * Only onCompleted leads to any UI; the other three callbacks just log.
     */
    public IClientUpdaterCallback mCallBack = new IClientUpdaterCallback() {

        @Override
        public void onFetched(JSONObject jsObject) {
            LogUtils.d(TAG, "onFetched " + jsObject);
        }

        @Override
        public void onException(JSONObject jsObject) {
            LogUtils.d(TAG, "onException " + jsObject);
        }

        @Override
        public void onError(JSONObject jsObject) {
            LogUtils.d(TAG, "onError " + jsObject);
        }

        @Override
        public void onCompleted(final ClientUpdateInfo info, RuleInfo ruleInfo) {
            // A null result ends the check with no dialog and no toast.
            if (info != null) {
                LogUtils.d(TAG, "onCompleted " + info.toString());
            } else {
                return;
            }
            if (mUpdateHandler != null) {
                mUpdateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, mVercode "25" against installed 24 stores the info and
                        // shows the dialog; "24" shows nothing, except a toast on the about
                        // screen.
                        if (!TextUtils.isEmpty(info.mVercode)
                                && Integer.parseInt(info.mVercode) > Util.getVersionCode(mContext)) {
                            LogUtils.d(TAG, "show");
                            mClientUpdateInfo = info;
                            showUpdateDialog();
                        } else {
                            if (mIsAboutActivity) {
                                Toast.makeText(mContext, R.string.text_had_new_version, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } else {
                LogUtils.d(TAG, "onCompleted mUpdateHandler == null");
            }
        }
    };

    /**
     * The receiver is registered before the dialog and the download, so no early broadcast is
     * missed; the progress dialog cannot be dismissed until FINISH makes it cancelable.
     */
    private void downLoadWithLc() {
        registerReceiver();
        mProgressDialog = new ProgressDialog(mContext);// 获取进度条
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("正在下载...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        showDialog(mProgressDialog);
        // Posting startDownload onto a new Handler runs it after the current message, once the
        // progress dialog has been requested.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                ClientUpdater.getInstance(mContext).startDownload(mClientUpdateInfo, null);
            }
        });
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PROGRESS_CHANGE.equals(intent.getAction())) {
                // Progress falls back to 0 when the extra is absent, and the dialog keeps its
                // default maximum of 100, which FINISH sets directly.
                int progress = intent.getIntExtra("progress", 0);
                LogUtils.e(TAG, "progress :" + progress);
                Download download = (Download) intent.getSerializableExtra("download");
                mProgressDialog.setMessage("正在下载" + download.mFileName);
                mProgressDialog.setProgress(progress);// 更新进度条的进度
            } else if (STATUS_CHANGE.equals(intent.getAction())) {
                Download download = (Download) intent.getSerializableExtra("download");
                LogUtils.d(TAG, "download: " + download.toString());
                if (DownloadState.FINISH == download.getState()) {
                    LogUtils.d(TAG, "FINISH");
                    mProgressDialog.setMessage("请安装最新版百度金融商户");
                    mProgressDialog.setProgress(100);
                    // Only after FINISH can the user dismiss the dialog.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // A forced update ("1") dismissed outside the about screen ends the
                            // whole process, so the old version cannot keep running.
                            if (!mIsAboutActivity && "1".equals(mClientUpdateInfo.mIsForceUpdate)) {
                                System.exit(0);
                            }
                        }
                    });
                    // The flag is cleared so that onDestroy does not unregister a second time,
                    // which would throw IllegalArgumentException.
                    unregisterReceiver(mReceiver);
                    mReceiverRegistered = false;
                } else if (DownloadState.DOWNLOADING == download.getState()) {
                    LogUtils.d(TAG, "DOWNLOADING");
                } else if (DownloadState.PAUSE == download.getState()) {
                    LogUtils.d(TAG, "PAUSE");
                } else if (DownloadState.CANCEL == download.getState()) {
                    LogUtils.d(TAG, "CANCEL");
                }
            } else if (STATUS_MERGE.equals(intent.getAction())) {
                LogUtils.d(TAG, "STATUS_MERGE>>>  ");
            } else if (STATUS_FAIL.equals(intent.getAction())) {
                LogUtils.d(TAG, "安装包存在被劫持风险>>>  ");
                // Uses the application context so the toast does not depend on this activity's
                // window.
                Toast.makeText(getApplicationContext(), "安装包存在被劫持风险，已删除", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * This no-argument overload wraps Context's two-argument registerReceiver and also records
     * that registration happened.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PROGRESS_CHANGE);// 下载进度更改时接收到的广播
        filter.addAction(STATUS_CHANGE);// 下载状态更改时接受到的广播
        filter.addAction(STATUS_MERGE);// 补丁包合并时接收到的广播
        filter.addAction(STATUS_FAIL);// 安装包被劫持，提示用户
        registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        // A download that did not finish leaves the receiver registered until here.
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * The same code is matched in onRequestPermissionsResult to resume the download.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    /*
     * 请求 Permission
     */
    @TargetApi(Build.VERSION_CODES.M)
    final void requestPermissions() {
        // If the permission is already granted, the download starts at once; otherwise it starts
        // only from onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            Toast.makeText(this, "请打开权限，以下载新的安装包", Toast.LENGTH_SHORT).show();
        } else {
            downLoadWithLc();
        }
    }
    /**
     * Sets the updater's request parameters and starts the launch-time check, whose result comes
     * back through mCallBack.
     */
    protected void initUpdater() {
        ClientUpdater.getInstance(mContext).setOsName("baidumshop");
        ClientUpdater.getInstance(mContext).setTypeId("0");
        ClientUpdater.getInstance(mContext).setFrom(Util.getChannel(mContext));
        ClientUpdater.getInstance(mContext).appLaunchedCheckUpdate(mCallBack);
        ClientUpdater.getInstance(mContext).setUseCFG(false);// 关闭检测server地址配置文件
        ClientUpdater.getInstance(mContext).addParamValue("istext", "1");// 增加请求参数
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
            // A denial, or an empty result from an interrupted request, leaves the download
            // unstarted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downLoadWithLc();
            }
            break;
        }
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }
    /**
     * Does nothing until onCompleted has stored a newer version's info.
     */
    public void showUpdateDialog() {
        if (mClientUpdateInfo != null) {
            if (mAlertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mClientUpdateInfo.mChangelog);
                builder.setTitle(R.string.text_update);
                builder.setPositiveButton(R.string.text_sure, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsAlreadyAlert = true;
                            requestPermissions();
                    }
                });
                // Only the exact value "0" gets a cancel button; any other value, null included,
                // is treated as a forced update with only the confirm button.
                if ("0".equals(mClientUpdateInfo.mIsForceUpdate)) {
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.text_cancel, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mIsAlreadyAlert = true;
                        }
                    });
                } else {
                    builder.setCancelable(false);
                }
                mAlertDialog = builder.create();
                // This overrides the builder's setting, so the back key never closes the dialog
                // even for optional updates; the user must pick a button.
                mAlertDialog.setCancelable(false);
            }
            showDialog(mAlertDialog);
        }
    }
}
