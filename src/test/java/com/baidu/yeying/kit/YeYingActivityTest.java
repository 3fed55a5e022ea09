package com.baidu.yeying.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.WebPage;
import com.baidu.bshop.utils.SPUtil;

import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

/** The customer-service page opened from the home page, and its bridge's actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YeYingActivityTest {

    /**
     * Set anew by setUp for each test.
     */
    private BackendServer mServer;
    private YeYingActivity mService;
    private WebView mPage;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebPage.click((WebView) main.findViewById(R.id.main_cwv), "baidubshop://yeying");
        // Proves the home page link opened YeYingActivity before that activity is built from the
        // same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YeYingActivity.class.getName(), intent.getComponent().getClassName());
        mService = Robolectric.buildActivity(YeYingActivity.class, intent).setup().get();
        mPage = (WebView) mService.findViewById(R.id.yeying_webview);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void click(String href) {
        // True means the client handled the link itself instead of letting the web view load it.
        assertTrue(shadowOf(mPage).getWebViewClient().shouldOverrideUrlLoading(mPage, href));
    }

    @Test
    public void thePageOpensWithTheSessionCookieAndItsLinksCopyGoAndGoBack() throws Exception {
        String url = WebPage.load(mPage);
        assertEquals(mServer.url() + "yeying?industryId=2", url);
        // The stand-in's session cookie is BSHOPST=<st>.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("BSHOPST=" + SPUtil.getSt(mService)));
        // a manual link without its status leaves the title as it is
        TextView title = (TextView) mService.findViewById(R.id.yeying_title);
        CharSequence barTitle = title.getText();
        // Called directly because its return value is not asserted here, unlike the links sent
        // through click.
        shadowOf(mPage).getWebViewClient().shouldOverrideUrlLoading(mPage, "yeyingna://manual?title=" + Uri.encode("人工客服"));
        assertEquals(barTitle, title.getText());
        click("yeyingna://copyText?text=4008000000");
        ClipboardManager clipboard = (ClipboardManager) mService.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4008000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click("yeyingna://goUrl?url=" + Uri.encode(mServer.url() + "help"));
        // goUrl loads its decoded url parameter into the same web view.
        assertEquals(mServer.url() + "help", shadowOf(mPage).getLastLoadedUrl());
        WebPage.load(mPage);
        click("yeyingna://pageBack?");
        assertEquals(1, shadowOf(mPage).getGoBackInvocations());
        // The first pageBack made one goBack call; this second one ends with the activity
        // finishing.
        click("yeyingna://pageBack?");
        assertTrue(mService.isFinishing());
    }

    @Test
    public void aPictureFromTheGalleryGoesToThePageAsBase64() throws Exception {
        File picture = new File(mService.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 1440 by 1080 picture, a 4:3 shape, written as a PNG so that the JPEG check below
            // shows it was re-encoded.
            Bitmap.createBitmap(1440, 1080, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The content resolver answers a query on picked with this cursor, whose every column
        // gives the file's path, so the activity reaches the picture through the path it reads.
        shadowOf(mService.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return 0;
            }

            @Override
            public String getString(int columnIndex) {
                return picture.getPath();
            }

            @Override
            public void close() {
            }
        });
        // The picSelectAct value names the page function called with the result, as the
        // showPicture call checked below shows.
        click("yeyingna://selectPicture?picSelectAct=showPicture");
        View selector = mService.findViewById(R.id.yeying_pic_selector);
        assertEquals(View.VISIBLE, selector.getVisibility());
        mService.findViewById(R.id.album_button).performClick();
        // Tapping the album button hides the selector and starts an ACTION_PICK for a result.
        assertEquals(View.GONE, selector.getVisibility());
        Intent pick = shadowOf(mService).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the pick as a RESULT_OK result carrying the picked URI.
        shadowOf(mService).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        String call = shadowOf(mPage).getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:showPicture(\"") && call.endsWith("\")"));
        // Cutting "javascript:showPicture(" and the final ")" leaves a JSON string literal, which
        // JSONTokener unquotes into the base64 text.
        String base64 = (String) new JSONTokener(call.substring("javascript:showPicture(".length(), call.length() - 1)).nextValue();
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // a 4:3 photo keeps its shape, made no larger than 720 by 1024
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 1440 is halved to 720, so 1080 is halved to 540, which stays within the height limit.
        assertEquals(720, sent.getWidth());
        assertEquals(540, sent.getHeight());
    }
}
