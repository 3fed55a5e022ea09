/*
 * Runs a picture-picking panel inside a host activity and turns the chosen image into base64 text.
 * build wires the panel's album, camera and cancel buttons, and each button hides the panel. Album
 * and camera start activities for result with request codes 1 and 2. The host must pass its result
 * to getBase64Pic. That method finds the file path, either from the gallery result or from the
 * path remembered when the camera file was created. It shrinks the image to fit 720x1024 and
 * returns JPEG base64, or an empty string on any failure.
 */
package com.baidu.yeying.kit;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YeYingPicSelector {

    private static final int PHOTO_REQUEST_GALLERY = 1;
    private static final int PHOTO_REQUEST_CAMERA = 2;
    /**
     * Panel that holds the three buttons looked up in build; cancelSelect hides it.
     */
    private RelativeLayout picSelector;
    /**
     * Written by createImageFile before the camera starts, or from the gallery result, and read
     * later by getBase64Pic. A camera result therefore depends on this same object still being
     * alive.
     */
    private String picturePath;
    private Activity holder;

    public YeYingPicSelector(RelativeLayout _picSelector, Activity _holder) {
        picSelector = _picSelector;
        holder = _holder;
    }

    final void camera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(holder.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera app writes its image to this file, and
                // getBase64Pic later reads it through picturePath.
                Uri uri = Uri.fromFile(photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                holder.startActivityForResult(cameraIntent, PHOTO_REQUEST_CAMERA);
            }
        }
    }

    final void cancelSelect(){
        if (null != picSelector){
            picSelector.setVisibility(View.GONE);
        }
    }
    /**
     * Decodes in two passes: the first reads only the dimensions, and the second subsamples and
     * then scales exactly. Example: 1440x4096 into 720x1024 gives factors 2 and 4, so scale is 4
     * and the result is 360x1024. A 500x800 image leaves both factors at 0, scale is 1, and the
     * size is kept.
     */
    private Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置为ture只获取图片大小
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 返回为空
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        float scaleWidth = 0.f, scaleHeight = 0.f;
        if (width > w || height > h) {
            // 缩放
            scaleWidth = ((float) width) / w;
            scaleHeight = ((float) height) / h;
        }
        opts.inJustDecodeBounds = false;
        float scale = Math.max(1.f, Math.max(scaleWidth, scaleHeight));
        // The float scale is truncated here for coarse subsampling. The exact target size below
        // comes from the original dimensions divided by the float scale.
        opts.inSampleSize = (int) scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        return Bitmap.createScaledBitmap(bitmap, (int) (width / scale), (int) (height / scale), true);

    }

    /**
     * Builds only a path; no file is created on disk here. Returns null when the Pictures
     * directory cannot be made.
     */
    private File createImageFile() {
        File image = null;
        // Create an image file name
        String fileName = "BDYY_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdir creates only the last directory level, so the second exists check decides whether
        // a path is returned.
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        if (storageDir.exists()) {
            try {
                picturePath = storageDir.getPath() + File.separator + fileName;
                image = new File(picturePath);
            } catch (Exception e) {
                image = null;
                e.printStackTrace();
            }
        }
        return image;
    }

    final void gallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        holder.startActivityForResult(pickIntent, PHOTO_REQUEST_GALLERY);
    }
    /**
     * 从相册返回的数据中获取所选图片的路径
     *
     * @param data 相册返回的数据
     */
    private String getGalleryPicturePath(Intent data) {
        // The picker returns a content Uri, so the DATA column is queried to obtain a file-system
        // path.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // 查询我们需要的数据
        Cursor cursor = holder.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        try {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }


    /**
     * Must run once after construction before the buttons respond; tapping the panel background
     * also hides it.
     */
    public void build(){
        picSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelect();
            }
        });


        // Button ids are resolved by name from the holder's package resources at runtime, not
        // through generated constants.
        Button button = (Button) picSelector.findViewById(holder.getResources().getIdentifier("album_button","id",holder.getPackageName()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery();
                cancelSelect();
            }
        });

        button = (Button) picSelector.findViewById(holder.getResources().getIdentifier("cammera_button","id",holder.getPackageName()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera();
                cancelSelect();
            }
        });

        button = (Button) picSelector.findViewById(holder.getResources().getIdentifier("cancel_button","id",holder.getPackageName()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelect();
            }
        });
    }

    /**
     * Only request code 1 reads a new path from the intent. Any other code, including the camera's
     * 2, uses the path stored earlier. Every exception is swallowed, and an empty string is
     * returned.
     */
    public String getBase64Pic(int requestCode, Intent data) {
        String base64Pic = "";
        try {
            if (requestCode == PHOTO_REQUEST_GALLERY && null != data) {
                picturePath = getGalleryPicturePath(data);
            }
            if (null != picturePath && !picturePath.trim().equals("")) {
                Bitmap bitmap = convertToBitmap(picturePath, 720, 1024);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Full-quality JPEG; Base64.DEFAULT inserts line breaks into the output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                base64Pic = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {

        }
        return base64Pic;
    }
}
