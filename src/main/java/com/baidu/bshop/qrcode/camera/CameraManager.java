package com.baidu.bshop.qrcode.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baidu.bshop.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * camera manager for SurfaceTexture / SurfaceHolder preview
 * 
 * step:
 * <ol>
 * <li>{@link #checkCameraDevice} is called in the constructor to collect the camera facings</li>
 * <li>call {@link #openCamera} open Camera handle</li>
 * <li>call {@link #setPreviewParams} to set preview size, orientation and surface</li>
 * <li> call {@link #startPreview} to startPreview</li>
 * <li> call {@link #setOneShotPreviewCallback} or {@link #setPreviewCallback} to receive preview frames</li>
 * 
 * </ol>
 * 
 */
public class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();
	/**
	 * Maps display rotation to the angle given to setDisplayOrientation; portrait ROTATION_0 turns
	 * the preview 90 degrees.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	static {
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, 270);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}
	private Camera mCamera;
	private Context mContext;
	private CameraPermissionInterface mCameraPermission;
	PreviewCallback mFrameCallback;
	// 状态标记位
	private boolean isOpened = false;
	private boolean isReadyPreview = false;
	private boolean isStartPreview = false;

	/**
	 * Key is the camera index and value is CameraInfo.facing. It stays null when the device
	 * reports no cameras.
	 */
	private SparseIntArray mFacings; // Camera.cameraId - mFacing
	private int mOrientation; // display orientation from screen rotation
	Camera.Size mPreviewSize; // preview width, height
	int mPreviewFormat;

	public CameraManager(Context context, CameraPermissionInterface permission) {

		mContext = context;

		mCameraPermission = permission;

		checkCameraDevice();
	}

	// check if camera can autofocus
	private boolean canAutoFocus() {
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		return focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	// check camera device
	private void checkCameraDevice() {
		int n = Camera.getNumberOfCameras();
		if (n > 0) {
			mFacings = new SparseIntArray();
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < n; i++) {
				Camera.getCameraInfo(i, info);
				mFacings.append(i, info.facing);
			}
		}
	}

	// Given choices of preview sizes, choose the first ones while the
	// difference to the surface size keeps decreasing.
	private Camera.Size chooseSize(int width/* 原宽 */, int height/* 原高 */,
			List<Camera.Size> choices) {

		LogUtils.d(TAG, "元W:" + width + ",元H:" + height);
		Camera.Size result = null;
		int min = Integer.MAX_VALUE;
		// The loop stops at the first size whose score rises, so the result depends on the list
		// order; ties go to the later size. For a 1080x1920 surface, size 1920x1080 scores 0.
		for (int i = 0, n = choices.size(); i < n; i++) {
			Camera.Size size = choices.get(i);
			// preview sizes are landscape, so width and height are swapped
			int diw = Math.abs(size.width - height);
			int dih = Math.abs(size.height - width);

			// The product term punishes missing on both sides: off by 20 and 20 scores
			// 20+400+20=440, while off by 0 and 300 scores 300.
			int md = diw + diw * dih + dih;
			if (md <= min) {
				min = md;
				result = size;
			} else {
				break;
			}
		}

		// Pick the preview size closest to original size
		LogUtils.d(TAG, "选W:" + result.width + ",选H:" + result.height);
		return result;
	}

	private int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	// set camera Orientation
	private void setOrientation() {
		int rotation = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getRotation();
		// A rotation outside the four keys yields 0.
		mOrientation = ORIENTATIONS.get(rotation);
		mCamera.setDisplayOrientation(mOrientation);
	}

	// set preview size
	private void setPreviewSize(int surfaceWidth, int surfaceHeight) {
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> choices = parameters.getSupportedPreviewSizes();
		// 找到最合适的size
		mPreviewSize = chooseSize(surfaceWidth, surfaceHeight, choices);
		parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		mPreviewFormat = parameters.getPreviewFormat();
		mCamera.setParameters(parameters);
	}

	/**
	 * auto focus at the center of preview area
	 */
	public void autoFocus() {
		if (isStartPreview() && canAutoFocus()) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (!parameters.getFocusMode().equals(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mCamera.setParameters(parameters);
			}
			mCamera.autoFocus(null);
		}
	}

	// 关闭相机
	public void closeCamera() {
		if (isStartPreview()) {
			stopPreview(); // 停止预览
			isStartPreview = false;
		}
		if (isOpened()) {
			mCamera.release();
			mCamera = null;
			isOpened = false;
		}
	}

	public boolean isOpened() {
		return isOpened && (mCamera != null);
	}

	// preview ready or not
	public boolean isReadyPreview() {
		return isReadyPreview && isOpened();
	}

	public boolean isStartPreview() {
		return isStartPreview && isReadyPreview();
	}

	// 默认打开 mFacings.get(0) Camera
	public void openCamera() {
		// Does nothing when no camera was found.
		if (null != mFacings && mFacings.size() > 0) {
			openCamera(mFacings.get(0));
		}
	}

	/**
	 * open Camera.mFacing = facing
	 * 
	 * @param facing
	 *            Camera.mFacing
	 */
	public void openCamera(int facing) {
		// check Camera.mFacing if exist
		if (null == mFacings || mFacings.indexOfValue(facing) == -1) {
			LogUtils.e(TAG, "没有该相机" + "Facing" + facing);
			return;
		}
		// Without permission this only asks for it. The camera stays closed until openCamera is
		// called again.
		if (mCameraPermission.checkCameraPermission()) {
			try {
				// opens the first camera with this facing, by its camera id
				mCamera = Camera.open(mFacings.keyAt(mFacings.indexOfValue(facing)));
				isOpened = mCamera != null;
			} catch (Exception e) {
				if (null != mCamera) {
					mCamera.release();
				}
				mCamera = null;
				isOpened = false;
				mCameraPermission.onNoCameraPermission();
			}
		} else {
			mCameraPermission.requestCameraPermission();
			isOpened = false;
		}
	}

	/**
	 * @param x
	 *            focus Area x axis
	 * @param y
	 *            focus Area y axis
	 * @param cameraPreview
	 *            CameraPreview
	 * @param focusSize
	 *            side length of the focus area
	 */
	public void pointFocus(float x, float y, CameraPreview cameraPreview,
			int focusSize) {
		// Focus areas need API 14; older devices fall back to plain autoFocus.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			autoFocus();
		} else {
			try {
				if (canAutoFocus()) {
					Camera.Parameters parameters = mCamera.getParameters();
					List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
					// Maps a view coordinate into the -1000..1000 area space. The centre of a
					// 1080-wide view gives 540/1080*2000-1000 = 0.
					int centerX = (int) (x / cameraPreview.getWidth() * 2000 - 1000);
					int centerY = (int) (y / cameraPreview.getHeight() * 2000 - 1000);
					centerX = clamp(centerX, -1000, 1000 - focusSize);
					centerY = clamp(centerY, -1000, 1000 - focusSize);
					// The area extends focusSize units right and down from the clamped point.
					Rect rect = new Rect(centerX, centerY, centerX + focusSize,
							centerY + focusSize);
					// 1000 is the largest area weight.
					Camera.Area area = new Camera.Area(rect, 1000);
					focusAreas.add(area);

					// The mode is switched to auto in its own setParameters call before the areas
					// are set.
					if (!parameters.getFocusMode().equals(
							Camera.Parameters.FOCUS_MODE_AUTO)) {
						parameters
								.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						mCamera.setParameters(parameters);
					}
					parameters.setFocusAreas(focusAreas);
					mCamera.setParameters(parameters);
					mCamera.autoFocus(null);
				}
			} catch (Exception e) {
				autoFocus();
			}
		}
	}

	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] bytes, Camera camera) {
			// Width, height and format are the values stored by setPreviewSize, not read per
			// frame.
			if (mFrameCallback != null) {
				// pass client's Width and Height
				mFrameCallback.onPreviewFrame(bytes, mPreviewSize.width,
						mPreviewSize.height, mPreviewFormat);
			}
		}
	};

	/**
	 * camera preview call back one time
	 * 
	 * @param cb
	 *            receiver of the preview frame
	 */
	public void setOneShotPreviewCallback(PreviewCallback cb) {
		// Ignored until preview has started.
		if (isStartPreview()) {
			mFrameCallback = cb;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * camera preview call back continue
	 * 
	 * @param cb
	 *            receiver of the preview frames
	 */
	public void setPreviewCallback(PreviewCallback cb) {
		if (isStartPreview()) {
			mFrameCallback = cb;
			mCamera.setPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * 通过SurfaceTexture预览
	 * 
	 * @param surfaceTexture
	 *            预览的SurfaceTexture
	 * @param width
	 *            默认的SurfaceTexture width
	 * @param height
	 *            默认的SurfaceTexture height*/
	public void setPreviewParams(SurfaceTexture surfaceTexture, int width,
			int height) {
		// A zero size leaves the state unchanged; call again once the surface size is known.
		if (isOpened() && width != 0 && height != 0) {
			try {
				setPreviewSize(width, height);
				setOrientation();
				surfaceTexture.setDefaultBufferSize(mPreviewSize.width,
						mPreviewSize.height);
				mCamera.setPreviewTexture(surfaceTexture);
				isReadyPreview = true;
			} catch (IOException e) {
				mCamera.release();
				mCamera = null;
				isOpened = false;
				mCameraPermission.onNoCameraPermission();
			} catch (Exception e) {
				mCamera.release();
				mCamera = null;
				isOpened = false;
				mCameraPermission.onNoCameraPermission();
			}
		}
	}

	/**
	 * 通过SurfaceView/SurfaceHolder预览
	 * 
	 * @param surfaceHolder
	 *            预览的SurfaceHolder
	 * @param width
	 *            Surface width
	 * @param height
	 *            Surface height
	 */
	public void setPreviewParams(SurfaceHolder surfaceHolder, int width,
			int height) {
		if (isOpened() && width != 0 && height != 0) {
			try {
				setPreviewSize(width, height);
				setOrientation();
				mCamera.setPreviewDisplay(surfaceHolder);
				isReadyPreview = true;
			} catch (IOException e) {
				mCamera.release();
				mCamera = null;
				isOpened = false;
				mCameraPermission.onNoCameraPermission();
			} catch (Exception e) {
				mCamera.release();
				mCamera = null;
				isOpened = false;
				mCameraPermission.onNoCameraPermission();
			}
		}
	}

	public void startPreview() {
		if (isOpened() && isReadyPreview) {
			mCamera.startPreview();
			isStartPreview = true;
		}
	}

	public void stopPreview() {
		if (isStartPreview()) {
			// Both callbacks are cleared before the camera stops.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isStartPreview = false;
		}
	}

	/**
	 * 用于Camera.PreviewCallback传入的参数
	 */
	public interface PreviewCallback {
		/**
		 * width and height are the chosen preview size; format is the preview format from the
		 * camera parameters.
		 */
		public void onPreviewFrame(byte[] bytes, int width, int height,
				int format);
	}

}
