package com.baidu.bshop.qrcode.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baidu.bshop.qrcode.activity.CameraPreviewActivity;
import com.baidu.bshop.qrcode.camera.CameraManager;
import com.baidu.bshop.qrcode.camera.CameraPreview;

/**
 * The camera preview of the scan screen. The camera opens once the surface exists and the preview
 * starts once its size is known; the handler is then asked for the first frame, and it asks the
 * CameraManager for every further one. The camera closes with the surface.
 */
public class CameraPreviewView extends SurfaceView implements CameraPreview, SurfaceHolder.Callback {

    private CameraManager mCameraManager;
    private Handler mHandler;
    private boolean mHasSurface;

    public CameraPreviewView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void setPreviewHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void setCameraManager(CameraManager cm) {
        mCameraManager = cm;
    }

    /**
     * Opens the camera; with the surface already there (a permission was just granted) it is also
     * made ready for the preview.
     */
    @Override
    public void openCamera() {
        if (mCameraManager == null || mCameraManager.isOpened()) {
            return;
        }
        mCameraManager.openCamera();
        if (mHasSurface) {
            mCameraManager.setPreviewParams(getHolder(), getWidth(), getHeight());
        }
    }

    @Override
    public void startPreview() {
        if (mCameraManager != null) {
            mCameraManager.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (mCameraManager != null) {
            mCameraManager.stopPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCameraManager == null || !mCameraManager.isOpened()) {
            return;
        }
        mCameraManager.stopPreview();
        mCameraManager.setPreviewParams(holder, width, height);
        mCameraManager.startPreview();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(CameraPreviewActivity.MSG_PREVIEW_FRAME);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        if (mCameraManager != null) {
            mCameraManager.closeCamera();
        }
    }
}
