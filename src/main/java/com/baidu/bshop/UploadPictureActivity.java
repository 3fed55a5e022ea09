/*
 * Keeps the picture list for one order, lets the user add, preview, reorder or delete pictures,
 * and uploads them in one submission. Pictures come from the launching intent (local album picks)
 * or from the server's picture list. More can be added from the camera or the album picker.
 * mPathMap (id to path or url) and mSelectedIdList (ids in display order) are the shared state;
 * the grid, the result handlers and the submit step all read and rewrite them together. Submitting
 * first compresses and uploads local files as multipart. It then posts web ids, urls and the
 * returned storage keys as one picture list.
 */
package com.baidu.bshop;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.baidu.bshop.network.MultipartRequest;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.BitmapUtil;
import com.baidu.bshop.utils.DialogUtil;
import com.baidu.bshop.utils.ImageLoader;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.PermissionUtil;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.StorageUtils;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;
import com.baidu.bshop.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v7.widget.RecyclerView.Adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传照片的activity，查看，拍照，编辑，删除，上传
 */
public class UploadPictureActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = UploadPictureActivity.class.getSimpleName();

    /**
     * Camera pictures get ids from this value up, album pictures use 0 to 9999, and web pictures
     * use negative ids, so the range alone tells a picture's origin.
     */
    public static final int MIN_TAKE_PICTURE_ID = 10000;
    /**
     * Request code for the camera intent; onActivityResult checks it first, before any of the
     * picker or preview codes.
     */
    public static final int TAKE = 4;
    public static final String ORDER_ID = "orderId";

    /**
     * orderinfoId
     */
    int mOrderId;
    /**
     * type NATIVE或WEB
     */
    private int mType;
    /**
     * native 本地
     */
    public final static int NATIVE = 1;
    /**
     * web 从网络过来的
     */
    public final static int WEB = 2;
    /**
     * 上传页面
     */
    public static final int UPLOAD = 3;
    /**
     * 标记这个数据来自web还是原生 key:负数:web存在的图片，取反为photoid 0-9999:相册图片 10000-n:拍照生成的图片
     * value：web地址或者手机地址
     */
    Map mPathMap;
    /**
     * 当前选中的id，按显示顺序排列
     */
    ArrayList mSelectedIdList;

    /**
     * Set by takePhoto just before the camera starts and read back when the TAKE result arrives,
     * since the camera writes to this file instead of returning data.
     */
    private String mTakePicturePath;

    private RecyclerView mRecyclerView;
    private UploadAdapter mAdapter;
    /**
     * web图片数量的key
     */
    public static final String NUM = "web_number";
    private Button mConfirmBt;
    /**
     * 压缩过后的图片，保存到缓存文件夹，
     */
    List mDesPaths;

    /**
     * Both views hand their clicks to the activity's onClick, which finds the grid position from
     * the tag that onBindViewHolder stores under R.id.tag_tag.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView delBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.picture_iv);
            delBtn = (ImageView) itemView.findViewById(R.id.action_iv);
            imageView.setOnClickListener(UploadPictureActivity.this);
            delBtn.setOnClickListener(UploadPictureActivity.this);
        }
    }

    /**
     * 压缩图片
     */
    private List compressPic(List paths) {
        // Each output has the source's file name inside the cache directory; callers delete these
        // copies after the upload ends either way.
        List desPaths = new ArrayList();
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        for (int i = 0; i < paths.size(); i++) {
            String originFilePath = ((String) paths.get(i)).substring(8);
            File originFile = new File(originFilePath);
            String path = cacheDir.getAbsolutePath() + File.separator + originFile.getName();
            BitmapUtil.compressPicture(originFilePath, path);
            desPaths.add(path);
        }
        return desPaths;
    }

    /**
     * Draws a random int in [0, 1000000) and retries recursively until it is at least
     * MIN_TAKE_PICTURE_ID and not already selected; for example 5234 is rejected as an album id
     * and another value is drawn.
     */
    private int getNewId() {
        int result = (int) (Math.random() * 1000000);
        if (mSelectedIdList.contains(result) || result < MIN_TAKE_PICTURE_ID) {
            return getNewId();
        } else {
            return result;
        }
    }

    /**
     * Fetches the order's existing pictures, with ucid and orderInfoId in the body; the loading
     * dialog is dismissed on error, on success and on a parse failure of the reply.
     */
    private void getWebPathList() {
        showLoadingDialog(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ucid", SPUtil.getUcid(mContext));
            jsonObject.put("orderInfoId", mOrderId);
            VolleyRequest request = new VolleyRequest(mContext, UrlConfig.GET_PICLIST, 1,
                    jsonObject, false);
            request.execute(new OnResponseListener() {
                @Override
                public void onError(VolleyError volleyError, boolean noMsg) {
                    dismissLoadingDialog();
                }

                @Override
                public void onProgress(long progress, long total) {

                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            // Web ids are stored negated so they fall below every local id; a
                            // server id 37 becomes key -37, and volleySubmit negates it back.
                            mSelectedIdList.add(-j.getInt("id"));
                            mPathMap.put(-j.getInt("id"), j.getString("url"));
                        }
                        updateView();
                        dismissLoadingDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasSDcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * The lists are created after initView but before initData, because initData and updateView
     * write and read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_picture);
        initView();
        mPathMap = new HashMap();
        mSelectedIdList = new ArrayList(); //原始选中的暂存list
        // Data loads only after storage is granted.
        if (!PermissionUtil.checkPermission(mContext, PermissionUtil.READ_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermissions(this, PermissionUtil.READ_EXTERNAL_STORAGE); //检查本地读写权限
        } else {
            initData();
        }
    }

    /**
     * A camera grant continues straight into takePhoto; a camera denial only shows a toast and
     * keeps the screen open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.PermissionsResult() {
            @Override
            public void onGranted(int requestCode) {
                switch (requestCode) {
                    case PermissionUtil.READ_EXTERNAL_STORAGE:
                        initData();
                        break;
                    case PermissionUtil.CAMERA:
                        takePhoto();
                        break;
                }
            }

            @Override
            public void onDenied(int requestCode) {
                switch (requestCode) {
                    case PermissionUtil.READ_EXTERNAL_STORAGE:
                        ToastUtil.showErrorToast(mContext, "请先开始存储权限，才可上传资料");
                        finish();
                        break;
                    case PermissionUtil.CAMERA:
                        ToastUtil.showErrorToast(mContext, "请先开始相机权限，才可上传资料");
                        break;
                }
            }
        });
    }

    /**
     * A missing or unknown "type" extra closes the activity.
     */
    final void initData() {
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        mOrderId = intent.getIntExtra(ORDER_ID, 0);
        if (mType == 0) {
            finish();
        } else {
            switch (mType) {
                case NATIVE:
                    ArrayList natives = intent.getStringArrayListExtra("pathList");
                    ArrayList nativeSelected = intent.getIntegerArrayListExtra("selectPositionList");
                    // The paths and their album positions must be non-empty, parallel lists of
                    // equal length; position i becomes the id for path i.
                    if (natives != null && !natives.isEmpty() && nativeSelected != null && !nativeSelected.isEmpty() && natives.size() == nativeSelected.size()) {
                        for (int i = 0; i < nativeSelected.size(); i++) {
                            mPathMap.put(((Integer) nativeSelected.get(i)).intValue(), natives.get(i));
                            mSelectedIdList.add(((Integer) nativeSelected.get(i)).intValue());
                        }
                        updateView();
                    } else {
                        finish();
                    }
                    break;
                case WEB:
                    // The list loads asynchronously, so this first updateView shows an empty grid
                    // with only the add tile; the response calls updateView again.
                    getWebPathList();
                    updateView();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("材料上传");
        titleBar.getLeftBtn().setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.upload_compare_rv);
        // Three-column vertical grid.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new UploadAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mConfirmBt = (Button) findViewById(R.id.confirm_bt);
        mConfirmBt.setOnClickListener(this);
    }

    /**
     * Bottom sheet with three actions: take a photo, pick from the album, or cancel.
     */
    private void showDialog() {
        DialogUtil dialogUtil = new DialogUtil(this);
        final Dialog dialog = dialogUtil.initFromBottomDialog();
        dialogUtil.getFristTv().setText("拍照");
        dialogUtil.getFristTv().setTextColor(getResources().getColor(R.color.theme_blue));
        dialogUtil.getFristTv().setTextSize(18);
        dialogUtil.getSecondTv().setText("从手机相册选择");
        dialogUtil.getSecondTv().setTextColor(getResources().getColor(R.color.theme_blue));
        dialogUtil.showAnimationDialog(new DialogUtil.OnDialogClickListener() {
            @Override
            public void onFirstClick() {
                // Without camera permission the photo is taken later from
                // onRequestPermissionsResult.
                if (!PermissionUtil.checkPermission(mContext, PermissionUtil.CAMERA)) {
                    PermissionUtil.requestPermissions(UploadPictureActivity.this, PermissionUtil.CAMERA);
                } else {
                    takePhoto();
                }
                dialog.dismiss();
            }

            @Override
            public void onSecondClick() {
                Intent intent = new Intent(UploadPictureActivity.this, SelectPictureActivity.class);
                ArrayList nums = new ArrayList();
                Integer[] idArray = new Integer[mPathMap.keySet().size()];
                mPathMap.keySet().toArray(idArray);
                // Only album ids (0 to 9999) are passed back as preselected; NUM carries the count
                // of all other pictures, so keys {-5, 3, 12345} give nums [3] and NUM 2.
                for (Integer id : idArray) {
                    if (id>=0&&id<MIN_TAKE_PICTURE_ID) {
                        nums.add(id);
                    }
                }
                intent.putExtra(ORDER_ID, mOrderId);
                intent.putExtra(NUM, mPathMap.keySet().size() - nums.size());
                intent.putIntegerArrayListExtra("selectPositionList", nums);
                // Request code 1 is handled in onActivityResult, which merges the returned album
                // picks with the web and camera pictures.
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }

            @Override
            public void onThirdClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Submit is enabled only with at least two pictures; the adapter is refreshed either way.
     */
    final void updateView() {
        if (mPathMap.size() < 2) {
            mConfirmBt.setEnabled(false);
        } else {
            mConfirmBt.setEnabled(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 上传图片
     */
    private void volleySubmit() {
        showLoadingDialog(true);
        List local = new ArrayList();
        final List ids = new ArrayList();
        final List urls = new ArrayList();
        Integer[] idArray = new Integer[mPathMap.keySet().size()];
        mPathMap.keySet().toArray(idArray);
        for (Integer id : idArray) {
            if (id < 0) {//web
                urls.add(mPathMap.get(id));
                ids.add(Integer.valueOf(-id).toString());
            } else {
                local.add((String) mPathMap.get(id));
            }
        }
        // With no local pictures the multipart step is skipped and only web entries are posted.
        if (local.size() == 0) {
            volleyUpLoadImg(ids, urls, null);
            return;
        }
        // No extra form fields are sent with the files.
        Map map = new HashMap();
        //压缩图片
        mDesPaths = compressPic(local);
        final List files = new ArrayList();
        // The compressed copies, not the originals, are sent as "file[]" parts.
        for (String path : (List<String>) mDesPaths)
            files.add(new File(path));
        MultipartRequest request = new MultipartRequest(UrlConfig.FILE_UPLOAD, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.e(TAG, volleyError.toString());
                dismissLoadingDialog();
                ToastUtil.showErrorToast(mContext, "上传失败");
                // On failure the compressed copies are removed from the cache directory, as on
                // every other exit of the upload.
                for (String path : (List<String>) mDesPaths) {
                    new File(path).delete();
                }
            }
        }, new Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.e(TAG, s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The reply must hold data.key as an array of strings, one storage key per
                    // stored file; those keys replace the local paths in the final post.
                    JSONArray keys = data.getJSONArray("key");
                    List list = new ArrayList();
                    for (int i = 0; i < keys.length(); i++)
                        list.add(keys.getString(i));
                    // No key means no file was stored: the same failure as a reply without keys.
                    if (list.size() == 0)
                        throw new JSONException("no key");
                    volleyUpLoadImg(ids, urls, list);
                } catch (JSONException je) {
                    je.printStackTrace();
                    dismissLoadingDialog();
                    ToastUtil.showErrorToast(mContext, "上传失败");
                    for (String path : (List<String>) mDesPaths) {
                        new File(path).delete();
                    }
                }
            }
        }, "file[]", files, map);
        // A new request queue is created for this one request.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * ids and urls must be parallel lists; keys may be null when nothing was uploaded.
     */
    final void volleyUpLoadImg(final List ids, final List urls, final List keys) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderInfoId", mOrderId);
            JSONArray jsonArray = new JSONArray();
            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    JSONObject temp = new JSONObject();
                    // Web entries go first as {id, url}, then each new upload as {key}, all in one
                    // "pic" array.
                    temp.put("id", ids.get(i));
                    temp.put("url", urls.get(i));
                    jsonArray.put(temp);
                }
            }
            if (keys != null)
                for (Object o : keys) {
                    JSONObject temp = new JSONObject();
                    temp.put("key", (String) o);
                    jsonArray.put(temp);
                }
            jsonObject.put("pic", jsonArray);
            // The location from LocationUtil is sent along with the picture list.
            jsonObject.put("lbsInfo", LocationUtil.getInstance().splitLocation());
            VolleyRequest request = new VolleyRequest(mContext, UrlConfig.UPLOAD_PIC, 1, jsonObject, false);
            request.execute(new OnResponseListener() {
                @Override
                public void onError(VolleyError volleyError, boolean noMsg) {
                    dismissLoadingDialog();
                    ToastUtil.showErrorToast(mContext, "上传失败");
                    // mDesPaths is null when no compression ran in this activity, which is the
                    // case when only web pictures were submitted.
                    if (mDesPaths != null)
                        for (String path : (List<String>) mDesPaths) {
                            new File(path).delete();
                        }
                }

                @Override
                public void onProgress(long progress, long total) {

                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    dismissLoadingDialog();
                    ToastUtil.showSuccessToast(mContext, "上传成功");
                    if (mDesPaths != null)
                        for (String path : (List<String>) mDesPaths) {
                            new File(path).delete();
                        }
                    // Going back after success also sets the NATIVE result in onBackPressed.
                    onBackPressed();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Three results arrive here: TAKE from the camera, 2 from the preview screen, and 1 from the
     * album picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "requestCode:" + requestCode + "\tresultCode" + resultCode + "\ttype:" + mType);
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE) { //如果是拍照
                int id = getNewId();
                mSelectedIdList.add(id); //把拍照生成的id添加到list中
                mPathMap.put(id, "file:///" + mTakePicturePath);
                updateView();
                return;
            }
            // Preview and picker results both need selectPositionList; without it the current
            // selection is kept.
            if (data == null) {
                return;
            }
            ArrayList list = data.getIntegerArrayListExtra("selectPositionList");
            if (list == null) {
                return;
            }
            // The preview returns the positions that remain; each indexes the current
            // mSelectedIdList, so ids [a, b, c] with result [0, 2] rebuild both the list and the
            // map as [a, c].
            if (requestCode == 2) {
                ArrayList newId = new ArrayList();
                Map newList = new HashMap();
                for (int i = 0; i < list.size(); i++) {
                    int pos = ((Integer) list.get(i)).intValue();
                    int id = ((Integer) mSelectedIdList.get(pos)).intValue();
                    newId.add(id);
                    newList.put(id, mPathMap.get(id));
                }
                mSelectedIdList = newId;
                mPathMap = newList;
                updateView();
                return;
            }

            ArrayList pathList = data.getStringArrayListExtra("pathList");
            // The picker must return paths parallel to its ids; anything else leaves the selection
            // unchanged.
            if (pathList == null || pathList.size() != list.size()){
                return;
            }
            if (requestCode == 1) {
                // The picker only returns album ids, so each web or camera id it does not list is
                // reinserted at its old index i, keeping its display position, or at the end when
                // fewer pictures came back; pathList gets the matching path at the same index so
                // both lists stay parallel.
                for (int i = 0; i < mSelectedIdList.size(); i++) {
                    int index = ((Integer) mSelectedIdList.get(i)).intValue();
                    if (!list.contains(index) && (index < 0 || index >= MIN_TAKE_PICTURE_ID)) {
                        int at = Math.min(i, list.size());
                        list.add(at, index);
                        pathList.add(at, mPathMap.get(index));
                    }
                }
                // The map is rebuilt from the two parallel lists, so album pictures the picker no
                // longer lists are dropped.
                mSelectedIdList = list;
                mPathMap.clear();
                for (int i = 0; i < list.size(); i++) {
                    mPathMap.put(list.get(i), pathList.get(i));
                }
                updateView();
            }
        }
    }

    /**
     * For NATIVE launches the result returns every non-negative key (album and camera ids) as
     * selectPositionList, and the count of negative web keys as NUM.
     */
    @Override
    public void onBackPressed() {
        if (mType == NATIVE) {
            Intent intent = new Intent();
            intent.putExtra(SelectPictureActivity.GO, SelectPictureActivity.GO_FINISH);
            ArrayList list = new ArrayList();
            Integer[] i = new Integer[mPathMap.keySet().size()];
            mPathMap.keySet().toArray(i);
            for (Integer id : i) {
                if (id >= 0)
                    list.add(id);
            }
            intent.putExtra(NUM, mPathMap.keySet().size() - list.size());
            intent.putIntegerArrayListExtra("selectPositionList", list);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.confirm_bt:
                volleySubmit();
                break;
            case R.id.left_btn:
                onBackPressed();
                break;
            case R.id.picture_iv: {
                // The tag is the adapter position; a position equal to the picture count is the
                // trailing add tile.
                int position = (int) v.getTag(R.id.tag_tag);
                if (position == mPathMap.size()) {
                    showDialog();
                } else {
                    Intent preview = new Intent(UploadPictureActivity.this, PreviewPictureActivity.class);
                    // The preview gets paths in display order and request code 2, so the positions
                    // it returns match mSelectedIdList.
                    preview.putExtra("type", 2);
                    preview.putExtra("position", position);
                    ArrayList pathList = new ArrayList();
                    for (int i = 0; i < mSelectedIdList.size(); i++)
                        pathList.add(mPathMap.get(mSelectedIdList.get(i)));
                    preview.putStringArrayListExtra("pathList", pathList);
                    startActivityForResult(preview, 2);
                }
            }
            break;
            case R.id.action_iv:
                int position = (int) v.getTag(R.id.tag_tag);
                // The map entry is removed by id before the list entry, because the id is read
                // from the list at this position; position is an int, so the list removal is by
                // index, not by value.
                mPathMap.remove(mSelectedIdList.get(position));
                mSelectedIdList.remove(position);
                updateView();
                break;
            default:
                break;
        }
    }

    /**
     * 调用相机拍照
     * Intent得到拍照的照片的Uri
     */
    public void takePhoto() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        StringBuffer sBuffer = new StringBuffer();
        if (hasSDcard()) {
            sBuffer.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
        } else {
            sBuffer.append(Environment.getRootDirectory().getPath() + "/MyPicture/");
        }
        File dirFile = new File(sBuffer.toString());
        if (!dirFile.exists()) {
            // The folder is created on first use so the camera has somewhere to write.
            dirFile.mkdirs();
        }
        Uri tempUri;
        File tempFile = new File(dirFile, String.valueOf(System.currentTimeMillis()) + ".jpg");
        mTakePicturePath = tempFile.getPath();
        LogUtils.e(TAG, "mTakePicturePath:::" + mTakePicturePath);
        tempUri = Uri.fromFile(tempFile);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(getImageByCamera, TAKE);
    }


    /**
     * Shows the pictures in mSelectedIdList order plus one trailing add tile, which opens the add
     * dialog through the activity's onClick.
     */
    class UploadAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(UploadPictureActivity.this).inflate(
                    R.layout.item_picture, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.imageView.setTag(R.id.tag_tag, position);
            holder.delBtn.setTag(R.id.tag_tag, position);
            // The add tile shows the camera icon and hides its delete button so it cannot be
            // removed.
            if (position == mPathMap.size()) {
                holder.imageView.setImageResource(R.mipmap.camera_icon);
                holder.delBtn.setVisibility(View.GONE);
                holder.delBtn.setClickable(false);
            } else {
                holder.delBtn.setVisibility(View.VISIBLE);
                holder.delBtn.setClickable(true);
                // Thumbnails are loaded as 101dp squares converted to pixels.
                int size = Util.dip2px(UploadPictureActivity.this, 101);
                ImageLoader.load((String) mPathMap.get(mSelectedIdList.get(position)
                ), holder.imageView, size, size);
            }
        }

        @Override
        public int getItemCount() {
            // The add tile appears only while there are fewer than five pictures: four pictures
            // give five items with the tile last, and five pictures give five items and no tile.
            int count = mPathMap.size();
            return count < 5 ? count + 1 : count;
        }
    }
}
