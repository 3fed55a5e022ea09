/*
 * Scans a QR code, turns its query string into request parameters, and opens the details screen
 * with the server's answer. The camera base class calls initView, initCameraPreview and
 * initTarget, and reports each decode through onSuccess or onFail. A decode counts only if it
 * contains "?" and a fixed host string, and splitParams accepts its query. The parameters are
 * posted to the QR lookup endpoint, and a non-empty response is passed on as a JSON string.
 * Failures stop the scan and show one reused dialog offering manual code entry, retry or cancel,
 * while status 3020 shows a toast and closes the screen. If camera permission is denied, a dialog
 * offers leaving or manual entry, and isClicked keeps a double tap from acting twice.
 */
package com.baidu.bshop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.qrcode.activity.CameraPreviewActivity;
import com.baidu.bshop.qrcode.camera.CameraManager;
import com.baidu.bshop.qrcode.camera.CameraPreview;
import com.baidu.bshop.qrcode.view.CameraPreviewView;
import com.baidu.bshop.qrcode.view.ScanFrameView;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanVerifyScanActivity extends CameraPreviewActivity implements View.OnClickListener {
    static final String TAG = LoanVerifyScanActivity.class.getSimpleName();

    /**
     * Created lazily by the first onFail and reused after that; it is dismissed on pause and
     * whenever one of its buttons is handled.
     */
    private Dialog mDialog;

    private CameraPreviewView mCameraPreview;
    private ScanFrameView mScanView;

    @Override
    public void finish() {
        super.finish();
        // A custom exit animation plays on every close, because both the buttons and the error
        // paths go through this override.
        overridePendingTransition(0, R.anim.left_to_right_out);
    }

    @Override
    protected CameraPreview initCameraPreview(CameraManager manager, Handler previewHandler) {
        mCameraPreview.setCameraManager(manager);
        mCameraPreview.setPreviewHandler(previewHandler);
        return mCameraPreview;
    }

    /**
     * The frame axes are swapped relative to the view, so height is scaled by the view's width and
     * width by its height, and the result swaps x and y. For example, a 1280x720 frame over a
     * 720x1280 view gives both scales as 1.0. A 500x500 scan box at (100, 300) then becomes
     * Rect(300, 100, 800, 600).
     */
    @Override
    protected Rect initTarget(int width, int height) {
        // camera frame is rotated relative to the preview view
        float scaleX = height * 1.0f / mCameraPreview.getWidth();
        float scaleY = width * 1.0f / mCameraPreview.getHeight();
        int[] location = new int[2];
        mScanView.getLocationInWindow(location);
        int x, y, w, h;
        x = (int) (location[0] * scaleX);
        y = (int) (location[1] * scaleY);
        w = (int) (mScanView.getWidth() * scaleX);
        h = (int) (mScanView.getHeight() * scaleY);
        return new Rect(y, x, y + h, x + w);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_loan_verify_scan);
        TitleBar tbBar = (TitleBar) findViewById(R.id.tb_titlebar);
        tbBar.setTitle(R.string.scan_confirm);
        tbBar.setLeftRes(R.mipmap.back_arrow);
        tbBar.getLeftBtn().setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCameraPreview = (CameraPreviewView) findViewById(R.id.cameraPreview);
        mScanView = (ScanFrameView) findViewById(R.id.v_scan_frame);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title bar, the cancel button and the fail dialog. Manual entry
        // opens the code input screen without closing this one, and retry or the dialog's cancel
        // restarts scanning before the dialog is closed.
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_input:
                startActivity(new Intent(this, InputVerifyCodeActivity.class));
                disMissDialog(mDialog);
                break;
            case R.id.btn_retry:
            case R.id.btn_cancel_dialog:
                startScan();
                disMissDialog(mDialog);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onNoNetwork() {

    }

    @Override
    protected void onFail() {
        // Scanning is halted while the dialog is up, and only the retry or dialog cancel buttons
        // restart it through startScan.
        stopScan();
        if (mDialog == null) {
            mDialog = new Dialog(LoanVerifyScanActivity.this, R.style.Dialog);
            mDialog.setContentView(R.layout.dialog_fail_two_btn);
            mDialog.findViewById(R.id.btn_input).setOnClickListener(this);
            mDialog.findViewById(R.id.btn_retry).setOnClickListener(this);
            mDialog.findViewById(R.id.btn_cancel_dialog).setOnClickListener(this);
            // The dialog is not cancelable, so the back key cannot close it and the user has to
            // pick one of its three buttons.
            mDialog.setCancelable(false);
        }
        showDialog(mDialog);
    }

    @Override
    protected void permissionGranted() {

    }

    @Override
    protected void permissionDenied() {
        showNormalDialog("没有开启相机权限",
                "您没有开启相机权限，不能扫描，\n请从手机设置中开启权限，或者输\n入贷款客户授信校验码进行验证",
                "返回", "输入校验码", new OnClickDialog() {
                    @Override
                    public void onLeftClick() {
                        // Both buttons check and set the same flag, so only the first tap acts
                        // until onResume clears it.
                        if(!isClicked) {
                            isClicked = true;
                            finish();
                        }
                    }

                    @Override
                    public void onRightClick() {
                        if(!isClicked) {
                            isClicked = true;
                            startActivity(new Intent(mContext, InputVerifyCodeActivity.class));
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        disMissDialog(mDialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here lets the permission dialog respond again when the user comes back
        // to this screen.
        isClicked = false;
    }

    boolean isClicked;

    @Override
    protected void onSuccess(String result) {
        // Scanning stops before the result is checked, so only one decode is handled until a retry
        // restarts it.
        stopScan();
        if (result.contains("?") && result.contains("baidu.com")) {
            JSONObject params = new JSONObject();
            // Only the text after the first "?" is parsed. For example, a result ending in
            // "?a=1&b=2" yields the params {"a":"1","b":"2"}.
            int index = result.indexOf("?");
            try {
                if (splitParams(params, result.substring(index + 1))) {
                    showLoadingDialog(true);
                    VolleyRequest request = new VolleyRequest(LoanVerifyScanActivity.this, UrlConfig.GET_CONFIRM_INFO_QR, 1, params, false);
                    request.execute(new SimpleOnResponseListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            dismissLoadingDialog();
                            // Only a non-empty response opens the details screen; an empty one fails.
                            if (json != null && json.length() != 0) {
                                Intent intent = new Intent(LoanVerifyScanActivity.this, LoanVerifyDetailsActivity.class);
                                // The body goes on as a string, and the details screen parses it
                                // back into ConfirmInfo.
                                intent.putExtra(LoanVerifyDetailsActivity.CONFIRM_RESULT, json.toString());
                                startActivity(intent);
                            } else {
                                onFail();
                            }
                        }

                        @Override
                        public void onError(VolleyError error, boolean noMsg) {
                            dismissLoadingDialog();
                            // Status 3020 shows the server's msg as a toast, or a fixed text if
                            // msg is empty, then closes the screen and returns. A false noMsg, any
                            // other status or an unparseable message falls through to the fail
                            // dialog.
                            if (noMsg) {
                                try {
                                    JSONObject json = new JSONObject(error.getMessage());
                                    int status = json.getInt("status");
                                    if (status == 3020) {
                                        String msg = json.getString("msg");
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = "此项目属于其他门店，您没有验证权限";
                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                        return;
                                    }
                                } catch (JSONException e) {
                                    LogUtils.e(TAG, "json解析失败：" + error.getMessage());
                                }

                            }
                            LoanVerifyScanActivity.this.onFail();
                        }
                    });
                } else {
                    onFail();
                }
            } catch (JSONException e) {
                onFail();
            }
        } else {
            onFail();
        }
    }

    /**
     * Needs at least one "&", so a lone "a=1" returns false. Each piece must split into exactly
     * two parts on "=": "a=b=c" fails, and so does "a=", because split drops the trailing empty
     * part. Pairs stored before a bad piece stay in jsonObject even though false is returned.
     * Values are not URL-decoded, and a repeated key keeps its last value.
     */
    private boolean splitParams(JSONObject jsonObject, String result) throws JSONException {
        boolean flag = false;
        if (result.contains("&")) {
            String[] subs = result.split("&");
            for (String s :
                    subs) {
                String[] param = s.split("=");
                if (param.length == 2) {
                    jsonObject.put(param[0], param[1]);
                } else {
                    return flag;
                }
            }
            flag = true;
        }
        return flag;
    }

    @Override
    protected void startScan() {
        // The frame's scan display starts before the camera scanning in the base class, and
        // stopScan runs the two steps in reverse order.
        mScanView.startScan();
        super.startScan();
    }

    @Override
    protected void stopScan() {
        super.stopScan();
        mScanView.stopScan();
    }
}
