/*
 * Checks the hybrid web screens, WebviewActivity and its fullscreen variant, by driving
 * Robolectric's WebView shadow directly. The shadow records loaded URLs, headers, evaluated script
 * and goBack calls, and the test plays the page's side by calling the chrome client, the view
 * client and the CCAPPJS bridge itself. Each screen is built from an intent with url and referer
 * extras, after a local BackendServer has started and the demo account has signed in.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.bshop.hybrid.HybridWebview;
import com.baidu.bshop.hybrid.js.HybridJsCore;
import com.baidu.bshop.utils.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** The hybrid web screens: opening a page, its title, and back. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static <T extends WebviewFullscreenActivity> T open(Class<T> screen, String url, String referer) {
        // A null referer is still put as an extra, holding a null string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url).putExtra("referer", referer);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void opensTheUrlAndTheTitleFollowsThePage() {
        WebviewFullscreenActivity fullscreen = open(WebviewFullscreenActivity.class, "url_main", null);
        // The "url_main" extra is turned into ApiUrls.mainUrl with the ucid appended, not loaded
        // as it stands.
        assertEquals(ApiUrls.mainUrl + "?ucid=1001", shadowOf(fullscreen.webView).getLastLoadedUrl());
        assertEquals(View.GONE, fullscreen.titleBar.getVisibility());

        String faq = ApiUrls.FAQ;
        WebviewActivity activity = open(WebviewActivity.class, faq, ApiUrls.mainUrl);
        HybridWebview webView = activity.webView;
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(faq, shadow.getLastLoadedUrl());
        assertEquals(ApiUrls.mainUrl, shadow.getLastAdditionalHttpHeaders().get("Referer"));
        shadow.getWebChromeClient().onReceivedTitle(webView, "常见问题");
        shadow.getWebViewClient().onPageFinished(webView, faq);
        // The title shows once the chrome client has reported it and the page has finished.
        assertEquals("常见问题", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.titleBar.getLeftText().getVisibility());
        shadow.setCanGoBack(true);
        // The left text shows only when the view can go back, and this is checked again on each
        // page finish, so setCanGoBack changes nothing until the next onPageFinished.
        shadow.getWebViewClient().onPageFinished(webView, faq);
        assertEquals(View.VISIBLE, activity.titleBar.getLeftText().getVisibility());
        activity.titleBar.getLeftText().performClick();
        // Tapping the left text closes the screen rather than stepping back.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToThePagesCallbackElseHistoryElseCloses() {
        WebviewActivity activity = open(WebviewActivity.class, ApiUrls.FAQ, null);
        ShadowWebView shadow = shadowOf(activity.webView);
        ((HybridJsCore) shadow.getJavascriptInterface("CCAPPJS")).invoke("pagefinish", "{}", "onBack");
        // After the page registers a back callback through the bridge's pagefinish call, back runs
        // that JavaScript function with a success envelope instead of closing.
        activity.titleBar.getLeftBtn().performClick();
        // The idle lets the posted script evaluation run before it is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("onBack({\"code\":0,\"msg\":\"\",\"data\":{}})", shadow.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());

        WebviewFullscreenActivity fullscreen = open(WebviewFullscreenActivity.class, ApiUrls.FAQ, null);
        shadow = shadowOf(fullscreen.webView);
        shadow.setCanGoBack(true);
        // The fullscreen back key goes back in history while the view can go back, and finishes
        // the screen once it cannot.
        fullscreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(fullscreen.isFinishing());
        shadow.setCanGoBack(false);
        fullscreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(fullscreen.isFinishing());
    }
}
