/*
 * Shared base for the app's screens: it keeps one reusable loading dialog and one reusable confirm
 * dialog, checks the session on resume unless checkLogin is false, and turns activity results into
 * follow-up screens or web callbacks. onPause stores the time in Config.leaveTime, and onResume
 * compares it with now. It sends the user to LockActivity or UCLoginActivity when the session is
 * invalid or more than five minutes have passed. Photo, album, file and camera flows start an
 * activity for result and first store what the result needs in fields, which onActivityResult
 * reads back. Permission answers reach onRequestPermissionsResult, which lets PermissionRequest
 * claim them first and otherwise resumes the camera or call that was waiting.
 */
package com.baidu.bshop;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bshop.hybrid.js.JsCallback;
import com.baidu.bshop.identity.LockActivity;
import com.baidu.bshop.identity.UCLoginActivity;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.DialogUtil;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.PermissionRequest;
import com.baidu.bshop.utils.PermissionUtil;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.TitleBar;
import com.baidu.crabsdk.CrabSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    /**
     * Set to this in onCreate, and the dialog, SPUtil and permission helpers read it, so these
     * helpers only work from onCreate on.
     */
    protected Context mContext;
    private TitleBar mTitleBar;
    /**
     * Created lazily by either showLoadingDialog overload and reused afterwards; it stays null
     * until the first show, which disMissDialog tolerates.
     */
    Dialog mLoadingDialog;
    /**
     * Built once by showNormalDialog; each later call rewrites its texts and rebinds its buttons,
     * so a second call replaces the first call's texts and callback.
     */
    Dialog mConfirmDialog;

    /**
     * False lets a screen open without a signed-in session (onResume then skips the login and
     * lock checks).
     */
    protected boolean checkLogin = true;

    /** Set when a photo flow starts; the web screens reload their page once they are back. */
    boolean mRefresh;

    /**
     * Output file of the latest takePhoto, stored before the camera starts so onActivityResult can
     * name the picture.
     */
    private String mTakePicturePath;

    /**
     * Set by showPicDialog and handed on both to UploadPictureActivity after a photo and to
     * SelectPictureActivity.
     */
    int mOrderId;

    /** The web page's file chooser waiting for a file (5.0 and later, and earlier). */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Both are set to null after any FILE_CHOOSER result, so each waiting chooser is answered at
     * most once.
     */
    public ValueCallback<Uri> uploadMessage;

    /**
     * Request code used only by chooseFile and matched in onActivityResult.
     */
    private static final int FILE_CHOOSER = 10002;
    /**
     * Both are set by nativeCamera once the permission answer arrives; answerCamera clears the
     * callback, so each request is answered once.
     */
    private int mCameraRequestCode;
    private JsCallback mCameraCallback;

    public static final String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void showDialog(Dialog dialog) {
        // Skips a finishing activity, a null dialog and one already showing, so repeated calls
        // never show it twice.
        if (!isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void disMissDialog(Dialog dialog) {
        // A finishing activity still dismisses its dialog; only a destroyed one (finishing, before
        // API 17) has no window left to dismiss it from.
        if (!(Build.VERSION.SDK_INT >= 17 ? isDestroyed() : isFinishing()) && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * True shows the dialog locked against back and outside touches; false makes it cancelable
     * again and dismisses it. False before any show does nothing, since the dialog does not exist
     * yet.
     */
    public void showLoadingDialog(boolean show) {
        if (show) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, R.style.MyDialog);
                mLoadingDialog.setContentView(R.layout.dialog_loading);
            }
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);

            showDialog(mLoadingDialog);
        } else if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(true);

            disMissDialog(mLoadingDialog);
        }
    }

    /**
     * Example: a delay of 2000 keeps the dialog locked for two seconds, after which the posted
     * Runnable makes back and outside touches cancel it; a delay of 0 or less allows that at once.
     */
    public void showLoadingDialog(boolean show, int delay) {
        if (show) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, R.style.MyDialog);
                mLoadingDialog.setContentView(R.layout.dialog_loading);
            }
            if (delay > 0) {
                // Not cancelable until the delay has passed
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                // new Handler() binds to the calling thread's Looper, so this overload must run on
                // a thread with one, normally the main thread. The Runnable also runs if the
                // dialog was already dismissed and then only changes its flags.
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
        // Unlike showLoadingDialog(false), this leaves the cancelable flags as the last show set
        // them.
        disMissDialog(mLoadingDialog);
    }

    /**
     * An empty cancel text gives one button that calls onRightClick. Otherwise there are two
     * buttons: cancel calls onLeftClick and confirm calls onRightClick. Every button dismisses the
     * dialog before calling back, and a null listener only dismisses.
     */
    public void showNormalDialog(String title, String content, final String cancel, String confirm, final OnClickDialog dialog) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new Dialog(this, R.style.MyConfirmDialog);
            mConfirmDialog.setContentView(R.layout.dialog_normal2);
            View llDialog = mConfirmDialog.findViewById(R.id.ll_dialog);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llDialog.getLayoutParams();
            // Width is 83 percent of the screen: 1080 px gives (int) 896.4, which is 896.
            layoutParams.width = (int) (Util.getScreenWidth(this) * 0.83);
            llDialog.setLayoutParams(layoutParams);
            mConfirmDialog.setCancelable(false);
            mConfirmDialog.setCanceledOnTouchOutside(false);
        }

        // Texts and listeners are set on every call, because the dialog object is shared between
        // calls.
        TextView tvTitle = (TextView) mConfirmDialog.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);

        TextView tvContent = (TextView) mConfirmDialog.findViewById(R.id.tv_dialog_content);
        // Null or empty content hides the body, so the dialog shows only its title.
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

        // Any BaseActivity's pause resets this shared time, so onResume measures the time since
        // the last paused screen, not since this one.
        Config.leaveTime = System.currentTimeMillis();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics and crash reporting start before the checkLogin test, so screens without a
        // login check are still tracked.
        Mtj.onResume(this);
        CrabSDK.doActivityStart(this);

        if (!checkLogin) {
            return;
        }
        // An invalid session sends the user straight to login, without the five-minute test.
        if (!SPUtil.isUcValid(mContext)) {
            LogUtils.e(TAG, "退出登录");
            ucLogin();
        } else {
            long enterTimer = System.currentTimeMillis();
            LogUtils.i(TAG, "enterTime:" + enterTimer + "\nleaveTime:" + Config.leaveTime);
            // Away for more than five minutes: require gesture unlock or a new login
            if (enterTimer - Config.leaveTime > 5 * 60 * 1000) {

                // Example: pausing at time t and resuming at t + 300001 ms passes the test, while
                // exactly 300000 ms does not. With the lock switch on, the gesture-lock flag is
                // set and LockActivity opens; otherwise ucLogin drops the session.
                if (SPUtil.getLockSwitch(this)) {
                    SPUtil.setGustureLock(mContext, true);
                    startActivityForResult(new Intent(this, LockActivity.class), MainActivity.REQUEST_CODE_LOCK_LOGIN);
                } else {
                    ucLogin();
                }

            }

        }

    }

    /**
     * Left is the cancel button; right is the confirm button or the single button of
     * showNormalDialog.
     */
    public interface OnClickDialog {
        public void onLeftClick();
        public void onRightClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The checks below are independent if blocks, so a request code matching more than one
        // runs each of those branches.
        LogUtils.e(TAG, requestCode + "BaserequestCode" + resultCode + "resultCode");
        if (MainActivity.REQUEST_CODE_LOCK_LOGIN == requestCode || MainActivity.REQUEST_CODE_UC_LOGIN == requestCode) {
            // A result code of 49 from the lock or login screen restarts MainActivity with
            // CLEAR_TOP and EXIT set to true, then finishes this screen.
            if (49 == resultCode) {
                LogUtils.e(TAG, requestCode + "BaserequestCode");
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
            }
        }

        if (resultCode == RESULT_OK) {
            // TAKE is the code takePhoto uses; the photo path comes from mTakePicturePath, set
            // before the camera started.
            if (requestCode == UploadPictureActivity.TAKE) {
                Intent intent = new Intent(this, UploadPictureActivity.class);
                ArrayList<String> arrayList = new ArrayList<String>();
                ArrayList<Integer> selectPositionList = new ArrayList<Integer>();
                arrayList.add("file:///" + mTakePicturePath);
                selectPositionList.add(getNewId(selectPositionList));
                intent.putStringArrayListExtra("pathList", arrayList);
                intent.putIntegerArrayListExtra("selectPositionList",
                        selectPositionList);
                intent.putExtra("type", 1);
                intent.putExtra("orderId", mOrderId);
                startActivity(intent);
            }
        }
        if (requestCode == mCameraRequestCode && mCameraCallback != null) {
            // nativeCamera sets no output file, so the camera returns its picture as a Bitmap in
            // the "data" extra. A cancel or missing extras gives null, which answers the page with
            // code 10000.
            answerCamera(resultCode == RESULT_OK && data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null);
        }
        if (requestCode == FILE_CHOOSER) {
            // A cancel or empty result still answers with null, so the page's pending request is
            // closed, not left waiting.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
            }
            filePathCallback = null;
            uploadMessage = null;
        }
    }

    public void showSingleDialog(String title, String content) {
        // Each call builds a new dialog rather than reusing mConfirmDialog, so it does not disturb
        // a confirm dialog that is showing.
        final Dialog dialog = new Dialog(this, R.style.MyConfirmDialog);
        dialog.setContentView(R.layout.dialog_normal1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);


        // With TOP gravity, y is the offset from the top of the screen: 180 dp, converted to
        // pixels for this device.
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

    final void callPhone(String phoneNum) {
        // ACTION_CALL dials at once, without the dialer's confirm step. Without CALL_PHONE granted
        // the intent is not started, and the method does nothing visible.
        Intent intent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    String mPhoneNum;

    public void checkCall(String phoneNum){
        // The number is kept so that onRequestPermissionsResult can dial it once the permission is
        // granted.
        mPhoneNum = phoneNum;
        boolean able = PermissionUtil.checkPermission(mContext, PermissionUtil.CALL_PHONE);
        if(!able){
            PermissionUtil.requestPermissions(this, PermissionUtil.CALL_PHONE);
        }else{
            callPhone(phoneNum);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A true result means PermissionRequest owned this request code and has already answered
        // its listener.
        if (PermissionRequest.onRequestPermissionsResult(requestCode, grantResults)) {
            return;
        }
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.PermissionsResult() {
            @Override
            public void onGranted(int requestCode) {
                // Only CAMERA and CALL_PHONE lead to an action here; other granted codes are
                // ignored.
                switch (requestCode) {
                    case PermissionUtil.CAMERA:
                        takePhoto();
                        mRefresh = true;
                        break;
                    case PermissionUtil.CALL_PHONE:
                        callPhone(mPhoneNum);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onDenied(int requestCode) {
                switch (requestCode) {
                    case PermissionUtil.CAMERA:
                        ToastUtil.showErrorToast(mContext, "请先开始相机权限，才可上传资料");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void ucLogin() {
        // The valid flag, ucid and st are cleared before login opens, so the session reads as
        // invalid until login succeeds.
        SPUtil.setUcVaild(mContext, false);
        SPUtil.setUcid(mContext, null);
        SPUtil.setSt(mContext, null);

        final Intent it = new Intent(this, UCLoginActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The result returns as REQUEST_CODE_UC_LOGIN, which onActivityResult checks for result
        // code 49. The zero animations make the switch instant.
        startActivityForResult(it, MainActivity.REQUEST_CODE_UC_LOGIN);

        overridePendingTransition(0, 0);
    }

    /**
     * 进入图片上传页面
     */
    public void intoPicUpload(int orderId) {
        // 进入照片上传界面
        mRefresh = true;
        // Started through mContext, which is this activity, so it is a plain start with no result
        // expected.
        Intent intent = new Intent(this, UploadPictureActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", 2);
        mContext.startActivity(intent);
    }

    private int getNewId(List<Integer> selectPositionList) {
        // Draws 0 to 999999 and retries on values below 10000 or already in the list, so the
        // result lies in 10000 to 999999. With the empty list that onActivityResult passes, about
        // one draw in a hundred is redrawn.
        int result = (int) (Math.random() * 1000000);
        if (selectPositionList.contains(result) || result < 10000) {
            return getNewId(selectPositionList);
        }
        return result;
    }

    public static boolean hasSDcard() {
        // True only when the state is exactly MEDIA_MOUNTED; a read-only or removed card counts as
        // no card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * 调用相机拍照
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        StringBuffer buffer = new StringBuffer();
        // Pictures go into MyPicture under external storage, or under the system root directory
        // when no card is mounted; mkdirs creates the folder when it does not exist.
        if (hasSDcard()) {
            buffer.append(Environment.getExternalStorageDirectory()
                    + "/MyPicture/");
        } else {
            buffer.append(Environment.getRootDirectory().getPath()
                    + "/MyPicture/");
        }
        File dirPath = new File(buffer.toString());
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        // The file name is the current time in milliseconds plus ".jpg", so two photos taken in
        // the same millisecond would share a name.
        File file = new File(dirPath, System.currentTimeMillis() + ".jpg");
        mTakePicturePath = file.getPath();
        LogUtils.e(TAG, "mTakePicturePath:::" + mTakePicturePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // With EXTRA_OUTPUT set, the camera writes to this file, and the result carries no path;
        // this is why mTakePicturePath is stored first.
        startActivityForResult(intent, UploadPictureActivity.TAKE);
    }

    public void showPicDialog(int orderId) {
        mOrderId = orderId;
        // A bottom sheet whose first item takes a photo, second opens the album and third only
        // closes.
        DialogUtil dialogUtil = new DialogUtil(this);
        final Dialog dialog = dialogUtil.initFromBottomDialog();
        dialogUtil.getFristTv().setText("拍照");
        dialogUtil.getFristTv().setTextColor(getResources().getColor(R.color.common_blue_color));
        dialogUtil.getFristTv().setTextSize(18);
        dialogUtil.getSecondTv().setText("从手机相册选择");
        dialogUtil.getSecondTv().setTextColor(getResources().getColor(R.color.common_blue_color));
        dialogUtil.showAnimationDialog(new DialogUtil.OnDialogClickListener() {
            @Override
            public void onFirstClick() {
                // Without the camera permission the photo is taken in onRequestPermissionsResult
                // once it is granted, not here.
                if (!PermissionUtil.checkPermission(mContext, PermissionUtil.CAMERA)) {
                    PermissionUtil.requestPermissions(BaseActivity.this, PermissionUtil.CAMERA);
                } else {
                    takePhoto();
                    mRefresh = true;
                }
                dialog.dismiss();
            }

            @Override
            public void onSecondClick() {
                // 进入相册选图界面
                Intent intent = new Intent(BaseActivity.this, SelectPictureActivity.class);
                intent.putExtra("orderId", mOrderId);
                // onActivityResult acts only on TAKE; after the album, the page update comes
                // from mRefresh in onResume.
                startActivityForResult(intent, 1);
                dialog.dismiss();
                mRefresh = true;
            }

            @Override
            public void onThirdClick() {
                dialog.dismiss();
            }
        });

    }

    /**
     * 检查位置权限
     */
    public void checkLocationPermission() {
        // Granted goes to checkLBS. Before Android M there is no runtime request, so the user gets
        // a help page instead. From M on the system asks.
        if (LocationUtil.checkPermission(this)) {
            checkLBS();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showNormalDialog("开启定位权限", "请开启LBS定位权限", "取消", "如何开启", new OnClickDialog() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    // The help page is opened in WebActivity with the user's ucid appended as a
                    // query parameter.
                    intent.putExtra("url", UrlConfig.OPEN_POSITION + "?ucid=" + SPUtil.getUcid(mContext));
                    startActivity(intent);
                }
            });
        } else {
            PermissionUtil.requestPermissions(this, PermissionUtil.ACCESS_LOCATION,
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION");
        }
    }


    /**
     * 检查LBS是否开启
     */
    final void checkLBS() {
        // A null last-known location counts as location being off and shows the same help dialog
        // as a missing permission.
        Location location = LocationUtil.getLastLocation(this);
        if (location == null) {
            showNormalDialog("开启定位权限", "请开启LBS定位权限", "取消", "如何开启", new OnClickDialog() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", UrlConfig.OPEN_POSITION + "?ucid=" + SPUtil.getUcid(mContext));
                    startActivity(intent);
                }
            });
        } else {
            intoCashLoanActivity(location);
        }
    }

    /**
     * 进入到推荐借现金页面
     *
     * @param location 载入到web页面的时候需要的经纬度
     */
    private void intoCashLoanActivity(Location location) {
        String longitude;
        String latitude;
        // The null branch is reached only by a direct call, since checkLBS passes a location that
        // is not null; it sends empty coordinates.
        if (location == null) {
            longitude = "";
            latitude = "";
        } else {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }
        // Example: longitude 116.4 and latitude 39.9 give
        // CASH_CODE_PAGE?ucid=<ucid>&longitude=116.4&latitude=39.9. If getUcid returns null,
        // append writes the text "null".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(UrlConfig.CASH_CODE_PAGE);
        stringBuffer.append("?");
        stringBuffer.append("ucid");
        stringBuffer.append("=");
        stringBuffer.append(SPUtil.getUcid(mContext));

        stringBuffer.append("&longitude=");
        stringBuffer.append(longitude);

        stringBuffer.append("&latitude=");
        stringBuffer.append(latitude);


        Intent intent = new Intent(mContext, CashLoanActivity.class);
        intent.putExtra("url", stringBuffer.toString());
        startActivity(intent);
    }

    /**
     * The page's camera: takes a photo (asking for the camera first) and answers the callback with
     * it, a JPEG in Base64 under "image"; 10000 when no photo was taken.
     */
    public void nativeCamera(final int requestCode, final JsCallback callback) {
        // The code and callback are stored only once the permission answer arrives. Denial answers
        // at once through answerCamera with code 10000.
        PermissionRequest.with(this).permission(Manifest.permission.CAMERA).request(new PermissionRequest.PermissionListener() {
            @Override
            public void onResult(Object result) {
                mCameraRequestCode = requestCode;
                mCameraCallback = callback;
                if ((Boolean) result) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
                } else {
                    answerCamera(null);
                }
            }
        });
    }

    private void answerCamera(Bitmap photo) {
        // The callback is taken and cleared before answering, so a second result for the same
        // request finds null and returns.
        JsCallback callback = mCameraCallback;
        mCameraCallback = null;
        if (callback == null) {
            return;
        }
        if (photo == null) {
            callback.respond(10000, "没有拍照", null);
            return;
        }
        // The Bitmap is compressed to JPEG at quality 90 and Base64-encoded with NO_WRAP, giving
        // one line with no line breaks. If put fails, the page still gets code 0 with an empty
        // object.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JSONObject data = new JSONObject();
        try {
            data.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.respond(0, null, data);
    }

    /**
     * The page's file chooser: picks a file of the type (e.g. "image/*") and hands it to
     * filePathCallback or uploadMessage, or null when none was picked.
     */
    public void chooseFile(String acceptType) {
        // This only opens the picker: the caller must set filePathCallback or uploadMessage first,
        // or the result reaches no one.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER);
    }

    /**
     * The answer to the location permission asked for the cash-loan page: granted goes on as
     * checkLocationPermission does, denied says why nothing opens.
     */
    public static class LocationPermissionListener implements PermissionRequest.PermissionListener {
        /**
         * Holds the activity so that a grant can rerun checkLocationPermission, which now passes
         * its first test and goes on to checkLBS.
         */
        private final BaseActivity activity;

        public LocationPermissionListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(Object result) {
            if ((Boolean) result) {
                activity.checkLocationPermission();
            } else {
                ToastUtil.showErrorToast(activity, "请先开启定位权限，才可推荐借现金");
            }
        }
    }
}
