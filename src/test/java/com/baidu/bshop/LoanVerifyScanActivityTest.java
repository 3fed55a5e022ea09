/*
 * Tests of the QR scan screen, opened the way the main screen's scan button opens it. Robolectric
 * neither creates preview surfaces nor produces camera frames. So openScan fires the SurfaceHolder
 * callbacks by hand, then pulls the Camera the app opened out of its mCameraManager by reflection.
 * showFrame builds an NV21 frame, optionally with a QR code drawn into its luma plane, and hands
 * it to the app's preview callback through the camera shadow. timeOut moves the private scan start
 * time back 16 s, so the next blank frame counts as a timeout. Every test starts a backend server,
 * signs in the demo account and registers camera 0 before opening the screen.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.BackendServer;

/** Scanning a loan's QR code from the main screen's scan button against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoanVerifyScanActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    private BackendServer mServer;
    /**
     * The scan screen that openScan built, used by the frame and timeout helpers.
     */
    private LoanVerifyScanActivity mActivity;
    /**
     * Set only once openScan has run; showFrame and the isPreviewing checks rely on it.
     */
    private Camera mCamera;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signInDemo();
        // A default CameraInfo has facing 0, which is the back camera; one test replaces it with a
        // front camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Opens the scan screen from the main screen's button; its surface comes up and the preview starts. */
    private void openScan(boolean cameraAllowed) {
        // Without this grant, the screen asks for the camera permission instead of opening the
        // camera, as deniedCameraOffersTheTypedCode checks.
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_iv_scan).performClick();
        // The intent the scan button started carries whatever the main screen put in it.
        mActivity = Robolectric.buildActivity(LoanVerifyScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SurfaceView preview = (SurfaceView) mActivity.findViewById(R.id.cameraPreview);
        // Each callback first gets surfaceCreated and then surfaceChanged with the view's size,
        // the order a real surface follows, so the app can open the camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        }
        // Runs the work the callbacks posted to the main looper, such as starting the preview,
        // before the camera is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera the app opened, whose shadow delivers the preview frames
        mCamera = ReflectionHelpers.getField(ReflectionHelpers.getField(mActivity, "mCameraManager"), "mCamera");
    }

    /** A preview frame (NV21) showing text as a QR code in its middle; null text gives a blank frame. */
    private void showFrame(String text) throws Exception {
        // NV21 stores a full-size luma plane followed by interleaved chroma at a quarter size. A
        // 640x480 preview therefore gives 307200 + 153600 = 460800 bytes.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 0xff, so the whole luma plane is white.
        Arrays.fill(frame, (byte) 0xff);
        if (text != null) {
            // The code's side is half the shorter edge: 240 pixels for 640x480.
            int side = Math.min(size.width, size.height) / 2;
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // With 640x480 and side 240, the code starts at column 200 and row 120, which centres
            // it.
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the luma plane, the first width*height bytes, is written. A dark module
                    // becomes 0 and a light one stays 0xff.
                    frame[(top + y) * size.width + left + x] = matrix.get(x, y) ? 0 : (byte) 0xff;
                }
            }
        }
        // The frame goes to the preview callback the app registered on the camera.
        shadowOf(mCamera).invokePreviewCallback(frame);
    }

    /** A blank frame more than 15 s after the scan began. */
    private Dialog timeOut() throws Exception {
        // 16000 ms back puts the start more than 15 s in the past.
        ReflectionHelpers.setField(mActivity, "mScanStartTime", System.currentTimeMillis() - 16000);
        showFrame(null);
        // Runs the main-looper work the frame triggers, so the failure dialog is showing by the
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loanQrCodeInThePreviewOpensItsDetails() throws Exception {
        openScan(true);
        // The URL names bid B301.
        showFrame("https://x.baidu.com/c?bid=B301&sign=7f3a9c");
        TestBackend.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent details = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoanVerifyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets that bid as the studentId in its confirm data.
        assertTrue(details.getStringExtra(LoanVerifyDetailsActivity.CONFIRM_RESULT).contains("\"studentId\":\"B301\""));
    }

    @Test
    public void aDeviceWithOnlyAFrontCameraScansWithIt() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Replaces camera 0's info, so the device has only a front camera.
        ShadowCamera.addCameraInfo(0, front);
        openScan(true);
        // The app opens id 0 even though that camera faces front.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(mCamera).isPreviewing());
    }

    @Test
    public void noCodeWithinTheTimeoutOffersRetryOrTheTypedCode() throws Exception {
        openScan(true);
        // A blank frame inside the time limit.
        showFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Whatever dialog is latest at this point has no retry button, so the scan has not failed
        // yet.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry));

        Dialog fail = timeOut();
        assertTrue(fail.isShowing());
        // The preview is stopped while the failure dialog is up.
        assertFalse(shadowOf(mCamera).isPreviewing());
        // Retry closes the dialog and starts the preview again.
        fail.findViewById(R.id.btn_retry).performClick();
        assertFalse(fail.isShowing());
        assertTrue(shadowOf(mCamera).isPreviewing());

        // A second timeout; this time the dialog's input button is taken.
        timeOut().findViewById(R.id.btn_input).performClick();
        assertEquals(InputVerifyCodeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // The title bar's left button closes the scan screen.
        mActivity.findViewById(R.id.left_btn).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void deniedCameraOffersTheTypedCode() {
        openScan(false);
        // The screen requests the camera with request code 1, the code passed back on the next
        // line.
        assertEquals(1, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        // A denial is delivered by hand, since the test has no system dialog to answer.
        mActivity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有开启相机权限", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Confirming the denial dialog switches to typed-code entry and closes the scan screen.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(InputVerifyCodeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anotherShopsLoanShowsTheServersMessage() throws Exception {
        openScan(true);
        // Bid B401 belongs to a different shop.
        showFrame("https://x.baidu.com/c?bid=B401&sign=c41d07");
        // The screen finishes after the server refuses the code.
        TestBackend.waitFor(() -> mActivity.isFinishing());
        assertEquals("此项目属于其他门店，您没有验证权限", ShadowToast.getTextOfLatestToast());
    }
}
