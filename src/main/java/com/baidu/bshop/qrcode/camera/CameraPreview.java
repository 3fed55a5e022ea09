package com.baidu.bshop.qrcode.camera;

import android.os.Handler;

/**
 * Preview view contract; its size lets pointFocus map target coordinates.
 */
public interface CameraPreview {

	public void setPreviewHandler(Handler handler);
	public void setCameraManager(CameraManager cm);
	public int getWidth();
	public int getHeight();
	public void openCamera();
	public void startPreview();
	public void stopPreview();
}
