package com.baidu.bshop.qrcode.camera;

/**
 * Hooks that CameraManager calls to check, request, or report missing camera access.
 */
public interface CameraPermissionInterface {
	public boolean checkCameraPermission();

	public void requestCameraPermission();

	public void onNoCameraPermission();
}
