/*
 * Runs a barcode scan loop over camera preview frames, with subclasses supplying the view, the
 * preview, the crop rectangle and the result handlers. startScan starts the preview and posts
 * focus and frame messages to a main-looper Handler. Each MSG_PREVIEW_FRAME asks CameraManager for
 * one frame, and the callback hands that frame to a single-thread executor that crops it to
 * mTarget and decodes it with ZXing. A failed decode posts MSG_PREVIEW_FRAME again, so frames are
 * fetched one at a time. A success, or a frame arriving more than 15 s after startScan, posts
 * MSG_SUCCESS or MSG_TIME_OUT, which stop the scan and call onSuccess or onFail.
 */
package com.baidu.bshop.qrcode.activity;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.bshop.BaseActivity;
import com.baidu.bshop.qrcode.camera.CameraManager;
import com.baidu.bshop.qrcode.camera.CameraPermissionInterface;
import com.baidu.bshop.qrcode.camera.CameraPreview;
import com.baidu.bshop.utils.LogUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CameraPreviewActivity extends BaseActivity implements CameraPermissionInterface{
	static final String TAG = CameraPreviewActivity.class.getSimpleName();

	/**
	 * Request code that onRequestPermissionsResult matches; other codes go to super.
	 */
	private static final int PERMISSION_CAMERA_REQUEST = 1;
	// 自动聚焦的时间(ms)
	public static final int TIME_CAMERA_AUTO_FOCUS = 1000;
	// 扫描超时时间(ms)
	public static final long TIME_SCAN_TIME_OUT = 15 * 1000L;

	public static final int MSG_AUTO_FOCUS = 1;// 自动对焦
	public static final int MSG_PREVIEW_FRAME = 2;// 预览帧
	public static final int MSG_TIME_OUT = 3;// 超时
	public static final int MSG_SUCCESS = 4;

	CameraManager mCameraManager; // Camera工具
	CameraPreview mCameraPreview;
	MultiFormatReader mMultiFormatReader;
	ExecutorService mThreadPool;

	/**
	 * Starts true so the first onResume starts scanning; it becomes false on denial and true again
	 * on a grant.
	 */
	private boolean hasPermission = true;

	/**
	 * Crop rectangle in frame coordinates, computed once from the first frame's size and reused
	 * after that.
	 */
	Rect mTarget; // 识别区域
	long mScanStartTime;

	CameraManager.PreviewCallback mPreviewCallback = new CameraManager.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, final int width,
				final int height, final int format) {
			// Timeout is checked only when a frame arrives: with startScan at 0 ms, a frame at
			// 15001 ms posts MSG_TIME_OUT and skips decoding.
			if (System.currentTimeMillis() - mScanStartTime > TIME_SCAN_TIME_OUT) {
				mHandler.sendEmptyMessage(MSG_TIME_OUT);
				return;
			}
			// After onDestroy shuts the executor down, frames are dropped instead of submitted,
			// because execute would reject them.
			if (mThreadPool == null || mThreadPool.isShutdown()) {
				return;
			}
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						if (mTarget == null) {
							mTarget = initTarget(width, height);
						}
						// The crop must fit inside the width×height frame; otherwise ZXing throws
						// IllegalArgumentException and the catch treats it as a failed decode.
						PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
								mTarget.left, mTarget.top, mTarget.width(),
								mTarget.height(), false);
						BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
						// decodeWithState throws when no code is found, so the catch below then
						// requests the next frame.
						Result result = mMultiFormatReader.decodeWithState(bitmap);
						if (result == null) {
							// 未识别成功，走下一轮Preview回调
							mHandler.sendEmptyMessage(MSG_PREVIEW_FRAME);
						} else {
							// 识别成功
							LogUtils.e(TAG, "result:" + result.getText());
							// The decoded text travels to the main thread as msg.obj.
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_SUCCESS, result.getText()));
						}
					} catch (Exception e) {
						// 识别失败，继续识别
						mHandler.sendEmptyMessage(MSG_PREVIEW_FRAME);
					} finally {
						// The reader is reset after every attempt, whether it succeeded or failed.
						mMultiFormatReader.reset();// 重置reader
					}

				}
			});
		}
	};

	/**
	 * 处理handler消息
	 * 
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper, so camera calls and the subclass callbacks happen on the UI
		// thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTO_FOCUS: // 每间隔1s自动聚焦一次，有识别区域时聚焦到识别区域中心
				// Clearing pending copies first keeps only one focus cycle queued, even if
				// startScan runs twice.
				mHandler.removeMessages(MSG_AUTO_FOCUS);
				if (mCameraManager != null) {
					if (mTarget != null && mCameraPreview != null) {
						// 200 is the side of the focus square in the camera's -1000..1000 area
						// space.
						mCameraManager.pointFocus(mTarget.centerX(),
								mTarget.centerY(), mCameraPreview, 200);
					} else {
						mCameraManager.autoFocus();
					}
				}
				// Reposts itself every 1000 ms until stopScan removes it.
				mHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS,
						TIME_CAMERA_AUTO_FOCUS);
				break;
			case MSG_PREVIEW_FRAME:
				// 触发系统Preview回调, 回调函数是mPreviewCallback对象
				mHandler.removeMessages(MSG_PREVIEW_FRAME);
				if (mCameraManager != null) {
					// Has no effect unless the preview has started, in which case the frame loop
					// stops until the next startScan.
					mCameraManager.setOneShotPreviewCallback(mPreviewCallback);
				}
				break;
			case CameraPreviewActivity.MSG_TIME_OUT:
				stopScan();
				onFail();
				LogUtils.e(TAG, "扫描超时");
				break;
			case CameraPreviewActivity.MSG_SUCCESS:
				// The scan stops here, on the main thread, before the result is handed on.
				stopScan();
				onSuccess(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the executor, camera manager and reader before initView and initCameraPreview, so
	 * subclasses get a live manager and handler.
	 */
	private void init() {
		mThreadPool = Executors.newSingleThreadExecutor();
		mCameraManager = new CameraManager(this, this);
		mMultiFormatReader = new MultiFormatReader();

		initView();

		mCameraPreview = initCameraPreview(mCameraManager, mHandler);

	}

	@Override
	public boolean checkCameraPermission() {
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	protected abstract CameraPreview initCameraPreview(
			CameraManager cameraManager, Handler handler);

	/**
	 * 获得识别区域
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * 
	 * @return 识别区域
	 */
	protected abstract Rect initTarget(int width, int height);

	protected abstract void initView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a decode that is already running finish; its result message can still
		// arrive.
		if (mThreadPool != null) {
			mThreadPool.shutdown();
		}
	}

	/**
	 * 识别失败
	 */
	protected abstract void onFail();

	@Override
	public void onNoCameraPermission() {
		// Also reached from CameraManager when opening the camera or setting up the preview fails.
		hasPermission = false;
		stopScan();
		permissionDenied();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopScan();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_CAMERA_REQUEST:
			// A grant opens the camera through the preview and restarts scanning.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				permissionGranted();
				mCameraPreview.openCamera();
				startScan();
				hasPermission = true;
			} else {
				onNoCameraPermission();
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasPermission) {
			startScan();
			hasPermission = true;
		}
	}

	/**
	 * 识别成功
	 * 
	 * @param result
	 *            识别结果
	 */
	protected abstract void onSuccess(String result);

	/**
	 * 没有使用相机权限
	 */
	protected abstract void permissionDenied();

	/**
	 * 获取使用相机权限
	 */
	protected abstract void permissionGranted();

	@Override
	public void requestCameraPermission() {
		ActivityCompat.requestPermissions(this,
				new String[] { android.Manifest.permission.CAMERA },
				PERMISSION_CAMERA_REQUEST);
	}

	/**
	 * 开始扫描
	 */
	protected void startScan() {
		mCameraPreview.startPreview();
		mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
		mHandler.sendEmptyMessage(MSG_PREVIEW_FRAME);
		// The timestamp resets on every start, so the 15 s limit counts from the latest resume.
		mScanStartTime = System.currentTimeMillis();
	}

	/**
	 * 停止扫描
	 */
	protected void stopScan() {
		mHandler.removeMessages(MSG_AUTO_FOCUS);
		mHandler.removeMessages(MSG_PREVIEW_FRAME);
		mCameraPreview.stopPreview();
	}

}
