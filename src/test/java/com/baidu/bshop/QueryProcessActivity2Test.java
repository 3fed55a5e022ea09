package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.bshop.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The order-progress page: its customer-service call and its picture links. */
@RunWith(RobolectricTestRunner.class)
public class QueryProcessActivity2Test {

    private BackendServer mServer;
    private QueryProcessActivity2 mActivity;
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signInDemo();
        // As the home page's progress link opens it
        Intent intent = new Intent().putExtra("url", UrlConfig.ORDER_LIST + "?ucid=1001").putExtra("hastitle", true);
        // setup() runs the lifecycle through resume, so the page's URL is loaded before the tests
        // look.
        mActivity = Robolectric.buildActivity(QueryProcessActivity2.class, intent).setup().get();
        mWebView = (WebView) mActivity.findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Taps the customer-service button and confirms. */
    private void callCustomerService() {
        mActivity.findViewById(R.id.right_btn).performClick();
        // The latest dialog is the confirmation that the button's click has just shown; its title
        // is checked before confirming.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认拨打客服电话", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private void assertCalled() {
        // getNextStartedActivity consumes the intent, so each call to assertCalled checks a new
        // dial.
        Intent call = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    @Test
    public void pageLoadsAndCustomerServiceIsCalledOnceThePhoneIsAllowed() {
        assertEquals(UrlConfig.ORDER_LIST + "?ucid=1001", shadowOf(mWebView).getLastLoadedUrl());
        callCustomerService();
        // Without the permission, confirming makes a request with code 4 instead of a call; the
        // grant below is answered with that same code.
        assertEquals(4, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        mActivity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertCalled();

        // With the permission now held, a second confirmation dials straight away, with no new
        // request.
        callCustomerService();
        assertCalled();
    }

    @Test
    public void uploadLinkOffersPhotoOrAlbumAndModifyLinkOpensTheUploads() throws Exception {
        // An order without pictures is offered 上传资料, one with pictures 修改资料.
        String bare = new String(new URL(UrlConfig.BASE_URL + "orderdetail?bid=B302&loanId=302").openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Reading the server's own pages ties the links handed to the client below to what the
        // server actually produces.
        assertTrue(bare.contains("baidubshop://uploadfile?orderInfoId=302") && !bare.contains("modifyfile"));
        String kept = new String(new URL(UrlConfig.BASE_URL + "orderdetail?bid=B301&loanId=301").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(kept.contains("baidubshop://modifyfile?orderInfoId=301") && !kept.contains("uploadfile"));
        WebViewClient client = shadowOf(mWebView).getWebViewClient();
        // Calling shouldOverrideUrlLoading directly has the same effect as the page following the
        // link, without loading it.
        client.shouldOverrideUrlLoading(mWebView, "baidubshop://uploadfile?orderInfoId=302");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("拍照", ((TextView) sheet.findViewById(R.id.tv_first)).getText().toString());
        TextView album = (TextView) sheet.findViewById(R.id.tv_second);
        assertEquals("从手机相册选择", album.getText().toString());
        album.performClick();
        Intent select = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), select.getComponent().getClassName());
        // The link's orderInfoId reaches SelectPictureActivity as the int extra orderId.
        assertEquals(302, select.getIntExtra("orderId", 0));

        // The modify link opens no sheet; it goes straight to UploadPictureActivity with type WEB.
        client.shouldOverrideUrlLoading(mWebView, "baidubshop://modifyfile?orderInfoId=301");
        Intent upload = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(UploadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(301, upload.getIntExtra("orderId", 0));
        assertEquals(UploadPictureActivity.WEB, upload.getIntExtra("type", 0));
    }
}
