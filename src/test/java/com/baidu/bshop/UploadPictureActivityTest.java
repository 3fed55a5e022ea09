package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

/** An order's pictures: shown, added from the camera and the gallery, dropped, and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UploadPictureActivityTest {

    private BackendServer mServer;
    private UploadPictureActivity mActivity;
    private RecyclerView mGrid;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signInDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestGallery.install(3);
        // As the order page's modify link opens it: order 301 holds one picture on the server
        mActivity = open();
        mGrid = (RecyclerView) mActivity.findViewById(R.id.upload_compare_rv);
        assertCells(mGrid, 2);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static UploadPictureActivity open() {
        Intent intent = new Intent().putExtra("orderId", 301).putExtra("type", UploadPictureActivity.WEB);
        return Robolectric.buildActivity(UploadPictureActivity.class, intent).setup().get();
    }

    /** The grid shows count cells once laid out: the pictures and, below five, the camera slot. */
    private static void assertCells(RecyclerView grid, int count) throws Exception {
        TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == count && grid.findViewHolderForAdapterPosition(count - 1) != null);
    }

    private View cell(int position) {
        return mGrid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the camera slot and picks the bottom sheet's row, then returns what it started. */
    private Intent choose(int row) throws Exception {
        int slot = mGrid.getAdapter().getItemCount();
        assertCells(mGrid, slot);
        cell(slot - 1).findViewById(R.id.picture_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private void takePhoto() throws Exception {
        Intent camera = choose(R.id.tv_first);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        TestGallery.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Opens the gallery from the sheet, taps the ticks of the given positions, and confirms. */
    private void pickFromGallery(int... taps) throws Exception {
        Intent intent = choose(R.id.tv_second);
        Activity select = Robolectric.buildActivity(SelectPictureActivity.class, intent).setup().get();
        for (int tap : taps) {
            SelectPictureActivityTest.cell(select, tap).findViewById(R.id.iv_select).performClick();
        }
        select.findViewById(R.id.select).performClick();
        shadowOf(mActivity).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void newPicturesAreUploadedBesideTheOrdersOwn() throws Exception {
        takePhoto();
        assertCells(mGrid, 3);
        pickFromGallery(0);
        assertCells(mGrid, 4);
        mActivity.findViewById(R.id.confirm_bt).performClick();
        TestBackend.waitFor(mActivity::isFinishing);
        assertEquals("上传成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        // The server holds the order's picture and the two new ones
        assertCells((RecyclerView) open().findViewById(R.id.upload_compare_rv), 4);
    }

    @Test
    public void gallerySheetPreviewAndDeleteDropPictures() throws Exception {
        pickFromGallery(0, 1);
        takePhoto();
        assertCells(mGrid, 5);
        // One gallery picture unticked: the order's picture and the photo stay
        pickFromGallery(0);
        assertCells(mGrid, 4);

        // The preview drops the remaining gallery picture
        cell(1).findViewById(R.id.picture_iv).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        preview.findViewById(R.id.iv_select).performClick();
        preview.onBackPressed();
        shadowOf(mActivity).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertCells(mGrid, 3);
        assertTrue(mActivity.findViewById(R.id.confirm_bt).isEnabled());

        cell(0).findViewById(R.id.action_iv).performClick();
        assertCells(mGrid, 2);
        assertFalse(mActivity.findViewById(R.id.confirm_bt).isEnabled());
        mActivity.findViewById(R.id.left_btn).performClick();
        assertTrue(mActivity.isFinishing());
    }
}
