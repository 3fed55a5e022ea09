/*
 * Tests SelectPictureActivity. setUp grants READ_EXTERNAL_STORAGE and installs six gallery
 * pictures. cell waits until a grid position is bound. preview builds the PreviewPictureActivity
 * that select started, taps it, and hands its result back to select. The tests check the
 * five-picture limit, unticking in the preview, and the upload extras. They also check that the
 * grid's list changes only when the main thread handles the queued gallery answer. Finally,
 * positions sent from the upload screen must be applied once the gallery loads, while taps made
 * before that do nothing.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** Picking pictures from the gallery for an order, with the preview. */
@RunWith(RobolectricTestRunner.class)
public class SelectPictureActivityTest {

    private BackendServer mServer;
    /**
     * The assertions expect grid position i to hold mGallery.get(i).
     */
    private List<File> mGallery;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signInDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mGallery = TestGallery.install(6);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The cell of the grid at position, once the gallery is listed. */
    static View cell(Activity activity, int position) throws Exception {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.picturelist);
        // A ViewHolder exists only once its position has been bound.
        TestBackend.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the preview that the tap started, taps its views, and hands its result back. */
    private static void preview(Activity select, int... taps) {
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), intent.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        for (int tap : taps) {
            preview.findViewById(tap).performClick();
        }
        // The preview's result code and intent are delivered to select as an activity result, as
        // if the preview had finished.
        shadowOf(select).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    @Test
    public void galleryKeepsUpToFivePicturesAndThePreviewKeepsOrDropsThem() throws Exception {
        // As the order page's album choice opens it
        Activity select = Robolectric.buildActivity(SelectPictureActivity.class, new Intent().putExtra("orderId", 301)).setup().get();
        TextView number = (TextView) select.findViewById(R.id.refresh_no);
        // Six ticks against a limit of five: the sixth is refused with a toast, and the count
        // stays at 5.
        for (int i = 0; i < 6; i++) {
            cell(select, i).findViewById(R.id.iv_select).performClick();
        }
        assertEquals("最多上传5张", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals("5", number.getText().toString());

        // The first picture, shown among the whole gallery, is unticked there
        cell(select, 0).findViewById(R.id.iv_chapter).performClick();
        // Unticking picture 0 in the preview and going back must lower the count to 4.
        preview(select, R.id.iv_select, R.id.back_ll);
        assertEquals("4", number.getText().toString());

        // The ticked ones, previewed and kept, go on to the upload
        select.findViewById(R.id.preview_picture).performClick();
        preview(select, R.id.select);
        Intent upload = shadowOf(select).getNextStartedActivity();
        assertEquals(UploadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(301, upload.getIntExtra("orderId", 0));
        List<String> paths = upload.getStringArrayListExtra("pathList");
        // The order of pathList is not part of what is checked, so the list is sorted first.
        paths.sort(null);
        assertEquals(Arrays.asList("file:///" + mGallery.get(1), "file:///" + mGallery.get(2), "file:///" + mGallery.get(3),
                "file:///" + mGallery.get(4)), paths);
    }

    @Test
    public void theGridsListChangesOnlyOnTheMainThread() throws Exception {
        // The permission is denied during setup, so nothing is read yet. The grant and its result
        // with code 1 then start the read.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        select.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The gallery is read, its answer waits for the main thread: the grid's list is as it was
        for (long end = System.currentTimeMillis() + 10000; !select.mHandler.hasMessages(1) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.picturelist);
        // While that message is still queued, the grid's adapter must still be empty.
        assertEquals(0, grid.getAdapter().getItemCount());
        // Waiting for position 5 shows that all six pictures arrive once the queued message is
        // handled.
        cell(select, 5);
    }

    /** A finger taps the middle of the view and lifts. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A down event, then an up event 50 ms later, both at the centre, dispatched as real touch
        // events rather than through performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picturesTickedOnTheUploadScreenGoBackOnceTheGalleryHasLoaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent fromUpload = new Intent().putExtra("orderId", 301).putIntegerArrayListExtra("selectPositionList", new ArrayList<>(Arrays.asList(0, 2)));
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, fromUpload).setup().get();
        // The permission is asked for and the gallery is not read yet: 选择 and 预览 wait for it
        shadowOf(select).getNextStartedActivity();
        tap(select.findViewById(R.id.select));
        tap(select.findViewById(R.id.preview_picture));
        assertFalse(select.isFinishing());
        // Before the gallery loads, neither 选择 nor 预览 may finish the screen or open anything.
        assertNull(shadowOf(select).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        select.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Position 5 bound means the whole gallery has loaded.
        cell(select, 5);
        tap(select.findViewById(R.id.select));
        // Once the gallery has loaded, 选择 finishes with the paths of positions 0 and 2 from
        // selectPositionList.
        assertTrue(select.isFinishing());
        List<String> paths = shadowOf(select).getResultIntent().getStringArrayListExtra("pathList");
        paths.sort(null);
        assertEquals(Arrays.asList("file:///" + mGallery.get(0), "file:///" + mGallery.get(2)), paths);
    }
}
