/*
 * Drives the main screen's update check against a backend server that setUp starts and tearDown
 * stops around each test. One test accepts the offer, answers the storage permission request by
 * hand, and waits for the download to finish into the app's files directory. The other sets the
 * installed version to the newest, then shows that the check completes without a dialog.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import backend.BackendServer;

/** The update check at the start of the main screen; the stand-in's newest version is 2 ("1.1.0"). */
@RunWith(RobolectricTestRunner.class)
public class BaseUpdateActivityTest {

    private BackendServer mServer;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps one test's downloads or state from reaching the next.
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedOnceStorageIsAllowed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The offer appears some time after setup, so the test waits for an AlertDialog rather
        // than checking at once.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1. 消息中心支持分类查看\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, including the permission request
        // checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no system prompt: the test grants the permission itself, then delivers
        // the result with request code 1.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The test waits for the progress dialog's message to become the final install prompt.
        // Only then are the progress (100) and the file checked.
        TestBackend.waitFor(() -> "请安装最新版百度金融商户".equals(String.valueOf(shadowOf(download).getMessage())));
        assertEquals(100, download.getProgress());
        // The APK is named after version name 1.1.0 and must hold at least one byte.
        assertTrue(new File(main.getFilesDir(), "bshop-1.1.0.apk").length() > 0);
    }

    @Test
    public void theNewestVersionInstalledShowsNothing() throws Exception {
        // An installed versionCode of 2 equals the newest version, so no offer is expected.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).setup();
        // An absent dialog cannot be waited for directly. The test waits for the check's
        // "onCompleted" log line, then idles the looper so any posted dialog would already exist.
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag(BaseUpdateActivity.TAG).stream().anyMatch(log -> log.msg.startsWith("onCompleted")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
