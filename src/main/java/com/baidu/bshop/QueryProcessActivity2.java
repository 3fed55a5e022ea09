package com.baidu.bshop;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bshop.utils.DialogUtil;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.PermissionUtil;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.widget.CustomWebView;
import com.baidu.bshop.widget.CustomWebView.OnReceivedTitleListener;
import com.baidu.bshop.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Web page host with a title bar, a customer-service call button and a photo upload flow.
 */
public class QueryProcessActivity2 extends BaseActivity {

    static final String TAG = QueryProcessActivity2.class
            .getSimpleName();
    public static final String URL = "url";
    public static final String BG_COLOR = "bgColor";
    public static final String HASTITLE = "hastitle";
    public static final String LEFT_RES = "leftRes";
    public static final String SHOW_LINE = "showLine";

    TitleBar mTitleBar;
    private String mUrl;
    private CustomWebView mWebView;

    public static final int REQUESTCODE = 0;
    boolean mRefresh;
    private String mFirstUrl;

    private String mNum;

    private String mTakePicturePath;

    int mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_process2);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mWebView = (CustomWebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        // Without an intent or a non-empty "url" extra the activity closes before any listener is
        // set; mWebView is still found, so onDestroy cleans it up.
        if (intent == null) {
            finish();
        } else {
            mUrl = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrl)) {
                finish();
            } else {
                mWebView.setOnReceivedTitleListener(new OnReceivedTitleListener() {

                    @Override
                    public void onReceivedTitle(String title) {
                        LogUtils.i(TAG, "title:" + title);
                        mTitleBar.setTitle(title);
                    }
                });

                mTitleBar.getLeftBtn().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Routed through onBackPressed so the left button steps back in
                                // the web history before closing the page.
                                QueryProcessActivity2.this.onBackPressed();

                            }
                        });
                mTitleBar.getRightBtn().setVisibility(View.VISIBLE);
                mTitleBar.setRightRes(R.drawable.customer);
                mTitleBar.getRightBtn().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCallDialog();
                            }
                        });
                mWebView.loadUrl(mUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The view is detached from its parent before destroy; the null check covers a layout
        // without web_view.
        if (mWebView != null) {
            ViewGroup parent = ((ViewGroup) mWebView.getParent());
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * 进入图片上传页面
     */
    public void intoPicUpload(int type) {
        // 进入照片上传界面
        mRefresh = true;
        Intent intent = new Intent(this, UploadPictureActivity.class);
        intent.putExtra("orderId", type);
        intent.putExtra("type", 2);
        mContext.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        if (resultCode == RESULT_OK) {
            // Code 4 is the one takePhoto uses; the photo path comes from mTakePicturePath, set
            // before the camera started.
            if (requestCode == 4) {
                Intent intent = new Intent(this, UploadPictureActivity.class);
                ArrayList<String> arrayList = new ArrayList<String>();
                ArrayList<Integer> selectPositionList = new ArrayList<Integer>();
                arrayList.add("file:///" + mTakePicturePath);
                // The list is empty here, so the id only has to fall in range.
                selectPositionList.add(getNewId(selectPositionList));
                intent.putStringArrayListExtra("pathList", arrayList);
                intent.putIntegerArrayListExtra("selectPositionList",
                        selectPositionList);
                intent.putExtra("type", 1);
                intent.putExtra("orderId", mOrderId);
                startActivity(intent);
            }
        }
    }

    /**
     * Draws an int in 0..999999 and retries while it is below 10000 or already listed, so results
     * lie in 10000..999999. About 1% of draws retry, so the recursion stays shallow.
     */
    private int getNewId(List<Integer> selectPositionList) {
        int result = (int) (Math.random() * 1000000);
        if (selectPositionList.contains(result) || result < 10000) {
            return getNewId(selectPositionList);
        }
        return result;
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED.
     */
    public static boolean hasSDcard() {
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
        // Falls back to the system root directory when external storage is not mounted.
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
        // The file name is the current time in ms, e.g. "1700000000000.jpg". Its path is kept for
        // onActivityResult.
        File file = new File(dirPath, System.currentTimeMillis() + ".jpg");
        mTakePicturePath = file.getPath();
        LogUtils.e(TAG, "mTakePicturePath:::" + mTakePicturePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the camera's code 3 is answered here; BaseActivity answers the others, such as the
        // phone's code 4 that checkCall asks for.
        if (requestCode != 3) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.PermissionsResult() {
            @Override
            public void onGranted(int requestCode) {
                // 3 is the permission code that showPicDialog requests before taking a photo.
                switch (requestCode) {
                    case 3:
                        takePhoto();
                        mRefresh = true;
                        break;
                }
            }

            @Override
            public void onDenied(int requestCode) {
                switch (requestCode) {
                    case 3:
                        ToastUtil.showErrorToast(mContext,"请先开始相机权限，才可上传资料");
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the last finished URL once after returning from the camera, album or upload
        // screens. The flag is cleared so later resumes do not reload.
        if (mRefresh) {
            mFirstUrl = mWebView.getFinishedUrl();
            mWebView.loadUrl(mFirstUrl);
            mRefresh = false;
        }
    }

    public void showCallDialog() {
        showNormalDialog("确认拨打客服电话", null, "取消", "确认拨打",
                new OnClickDialog() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        Mtj.onEvent(mContext, "Callkf", "拨打客服电话");
                        checkCall("5550100");
                    }
                });
    }

    /**
     * orderId is stored because the camera result and the album screen both read mOrderId later.
     */
    public void showPicDialog(int orderId) {
        mOrderId = orderId;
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
                // Without permission 3 the photo is taken in onRequestPermissionsResult once it is
                // granted, not here.
                if (!PermissionUtil.checkPermission(mContext, 3)) {
                    PermissionUtil.requestPermissions(QueryProcessActivity2.this, 3);
                } else {
                    takePhoto();
                    mRefresh = true;
                }
                dialog.dismiss();
            }

            @Override
            public void onSecondClick() {
                // 进入相册选图界面
                Intent intent = new Intent(QueryProcessActivity2.this, SelectPictureActivity.class);
                intent.putExtra("orderId", mOrderId);
                // onActivityResult acts only on code 4; after the album, the page update comes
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

}
