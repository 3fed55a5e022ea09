/*
 * Shows the device's pictures in a four-column grid and lets the user pick several, then hands the
 * picks to a preview screen or an upload screen. A background thread queries the media store, and
 * the main-thread handler appends the found paths to mAllPathList, which the adapter shares by
 * reference with the set of selected positions. Selections are stored only as indexes into that
 * list, so they travel between screens as a position list plus matching paths in intent extras.
 * Results coming back replace the set. initView must run before initData, and loading waits for
 * the storage read permission.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bshop.adapter.ShowPictureAdapter;
import com.baidu.bshop.utils.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = SelectPictureActivity.class.getSimpleName();
    private ImageView mMore;

    private RecyclerView mPictureListView;
    private TextView mPreview;
    private TextView mNumber;
    private TextView mSelect;
    private View mSelectBtn;
    private TextView mTitle;

    private final static int MSG_REFRESH = 1;
    /**
     * Runs on the main thread. The picture loader thread posts MSG_REFRESH here with the paths it
     * found, so that mAllPathList and the adapter change only on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    mAllPathList.addAll((ArrayList) msg.obj);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    changeNumber();
                    break;
            }
        }

    };
    /**
     * Sent as the "type" extra from item clicks and from goUpload; the preview button sends 2
     * instead.
     */
    public static final int SELECT = 1;

    ShowPictureAdapter mAdapter;
    ArrayList mAllPathList;
    private int mLoanId;

    /**
     * Result extra key read in onActivityResult. GO_FINISH closes this screen and GO_UPLOAD goes
     * on to upload. Any other value, including a missing key that defaults to GO_REFRESH, redraws
     * the grid.
     */
    public static final String GO = "goto";
    public static final int GO_FINISH = 1;
    public static final int GO_UPLOAD = 2;
    public static final int GO_REFRESH = 3;
    /**
     * Set when the intent carried a selectPositionList; goUpload then returns its result to the
     * caller instead of opening a new upload screen.
     */
    private boolean isFromUpload;
    int mWebNum;
    /**
     * Integer indexes into mAllPathList. Because it is a set, checking the same picture twice
     * keeps one entry, and its iteration order is not fixed.
     */
    HashSet mSelectPositionList;

    /**
     * Keeps the bottom bar in step with the selection. With nothing selected, the preview and
     * select buttons stop taking clicks and the count is hidden. Until the gallery has loaded,
     * the positions name no paths yet, so the buttons take no clicks either. Call it after every
     * change to mSelectPositionList or mAllPathList.
     */
    final void changeNumber() {
        if (mSelectPositionList.isEmpty()) {
            mSelectBtn.setClickable(false);
            mPreview.setClickable(false);
            mNumber.setVisibility(View.INVISIBLE);
            mPreview.setTextColor(getResources().getColor(R.color.color_cccccc));
            mSelect.setTextColor(getResources().getColor(R.color.color_888888));
        } else {
            mSelectBtn.setClickable(!mAllPathList.isEmpty());
            mPreview.setClickable(!mAllPathList.isEmpty());
            mNumber.setVisibility(View.VISIBLE);
            mNumber.setText(String.valueOf(mSelectPositionList.size()));
            mPreview.setTextColor(getResources().getColor(R.color.btn_blue));
            mSelect.setTextColor(getResources().getColor(R.color.white));
        }
    }

    final void getPicturePaths() {
        // The query and file checks run off the main thread and touch shared state only through
        // mHandler. If the query returns a null cursor, no message is sent and the grid stays
        // empty.
        new Thread() {
            @Override
            public void run() {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                if (cursor != null) {
                    ArrayList<String> paths = new ArrayList<String>();
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    while (cursor.moveToNext()) {
                        String picturePath = cursor.getString(index);
                        File file = new File(picturePath);
                        // Rows whose file is gone or has zero length are skipped, so positions
                        // count only pictures that pass this check.
                        if (file.exists() && file.length() > 0) {
                            paths.add("file:///" + picturePath);
                        }
                    }
                    cursor.close();
                    mHandler.obtainMessage(MSG_REFRESH, paths).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Sends the current selection on. When opened from the upload screen it becomes this screen's
     * RESULT_OK result; otherwise a new upload screen is started, whose result comes back under
     * request code GO_REFRESH.
     */
    private void goUpload() {
        if (isFromUpload) {
            Intent intent = new Intent();
            setIntentData(intent, SELECT);
            setResult(RESULT_OK,intent);
            finish();
        } else {
            Intent intent = new Intent(mContext, UploadPictureActivity.class);
            setIntentData(intent, SELECT);
            startActivityForResult(intent, GO_REFRESH);
        }
    }

    /**
     * Gives the adapter the same list and set objects that later code mutates, so every change
     * shows after notifyDataSetChanged. getIntentData runs before changeNumber so a caller's
     * preselection is counted.
     */
    private void initData() {
        mAllPathList = new ArrayList<String>();
        mSelectPositionList = new HashSet<Integer>();
        mAdapter.setPicturePaths(mAllPathList, mSelectPositionList);
        mAdapter.setOnItemClickListener(new ShowPictureAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(mContext, PreviewPictureActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("type", SELECT);
                intent.putExtra("web_number", mWebNum);
                intent.putStringArrayListExtra("pathList", mAllPathList);
                intent.putIntegerArrayListExtra("selectPositionList", new ArrayList<Integer>(mSelectPositionList));
                startActivityForResult(intent, GO_UPLOAD);
            }

            @Override
            public void onSelect(int position, boolean isChecked) {
                if (isChecked) {
                    mSelectPositionList.add(position);
                } else {
                    // HashSet has no remove(int), so the int is boxed and the Integer entry itself
                    // is removed, not an element at an index.
                    mSelectPositionList.remove(position);
                }
                changeNumber();
            }
        });
        getIntentData();
        changeNumber();
    }

    private void initView() {
        findViewById(R.id.back_ll).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.titlebar_title);
        mMore = (ImageView) findViewById(R.id.titlebar_rlright_more);
        mPreview = (TextView) findViewById(R.id.preview_picture);
        mPreview.setOnClickListener(this);
        mSelectBtn = findViewById(R.id.select);
        mSelectBtn.setOnClickListener(this);
        mSelect = (TextView) findViewById(R.id.select_txt);
        mNumber = (TextView) findViewById(R.id.refresh_no);
        mPictureListView = (RecyclerView) findViewById(R.id.picturelist);
        GridLayoutManager gl = new GridLayoutManager(mContext, 4);
        gl.setOrientation(GridLayoutManager.VERTICAL);
        mPictureListView.setLayoutManager(gl);
        mAdapter = new ShowPictureAdapter(mContext);
        mPictureListView.setAdapter(mAdapter);
    }

    /**
     * Builds two parallel lists from the selection, inserting each position and its path at index
     * 0. They stay aligned but reverse the set's iteration order: if the set yields 3 then 7,
     * selectPositionList is [7, 3] and pathList is [path at 7, path at 3]. Every selected position
     * must be below mAllPathList.size(), or get throws.
     */
    private void setIntentData(Intent intent, int type) {
        intent.putExtra("type", type);
        ArrayList<String> pathList = new ArrayList<String>();
        ArrayList<Integer> selectPositionList = new ArrayList<Integer>();
        for (Integer position : (HashSet<Integer>) mSelectPositionList) {
            selectPositionList.add(0, position);
            pathList.add(0, (String) mAllPathList.get(position));
        }
        intent.putStringArrayListExtra("pathList", pathList);
        intent.putIntegerArrayListExtra("selectPositionList", selectPositionList);
        intent.putExtra("orderId", mLoanId);
    }

    /**
     * Reads the caller's extras. orderId defaults to 0. Only when selectPositionList is present
     * are the positions preselected, web_number read, the adapter updated with both, and
     * isFromUpload set.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLoanId = intent.getIntExtra("orderId", 0);
            ArrayList<Integer> list = intent.getIntegerArrayListExtra("selectPositionList");
            if (list != null) {
                mSelectPositionList.addAll(list);
                mWebNum = intent.getIntExtra("web_number", 0);
                mAdapter.updateView(list, mWebNum);
                mAdapter.notifyDataSetChanged();
                isFromUpload = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
               int go = data.getIntExtra(GO, GO_REFRESH);
                if (go == GO_FINISH) {
                    finish();
                } else{
                    ArrayList<Integer> list = data.getIntegerArrayListExtra("selectPositionList");
                    if (list != null) {
                        mSelectPositionList.clear();
                        mSelectPositionList.addAll(list);
                        if (go == GO_UPLOAD) {
                            goUpload();
                        } else {
                            // Any go value besides GO_FINISH and GO_UPLOAD lands here and redraws
                            // the grid with the returned selection and web number.
                            mWebNum = data.getIntExtra("web_number", 0);
                            mAdapter.updateView(list, mWebNum);
                            mAdapter.notifyDataSetChanged();
                            changeNumber();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.preview_picture:
                Intent intent = new Intent(mContext, PreviewPictureActivity.class);
                // An item click sends the full list with SELECT; this sends type 2 with only the
                // selected paths and positions.
                setIntentData(intent, 2);
                intent.putExtra("web_number", mWebNum);
                startActivityForResult(intent, GO_UPLOAD);
                break;
            case R.id.select:
                goUpload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictureshow);
        initView();
        initData();
        if (!PermissionUtil.checkPermission(mContext, PermissionUtil.READ_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermissions(this, PermissionUtil.READ_EXTERNAL_STORAGE);
        } else {
            getPicturePaths();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.PermissionsResult() {
            @Override
            public void onDenied(int requestCode) {
                finish();
            }

            @Override
            public void onGranted(int requestCode) {
                getPicturePaths();
            }
        });
    }
}
