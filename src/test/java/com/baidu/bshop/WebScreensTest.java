/*
 * Exercises the app's web screens by pairing Robolectric's WebView shadow, which records loads,
 * headers and goBack calls but renders nothing, with WebPage, which fetches pages from the local
 * BackendServer and passes their title and onPageFinished to the screen's clients. Each test opens
 * a screen, loads or clicks through pages, and then checks the title bar, the recorded headers,
 * the goBack count and whether the activity finishes. setUp signs in first. The ucid=1001 in the
 * expected URLs is added by the screens themselves, as the gold test shows when it passes no URL.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.baidu.bshop.widget.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The web screens, with the stand-in's pages: their titles, links and back rules. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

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

    /**
     * A null url leaves the extra off, so the screen loads its own start page, as the gold screens
     * do.
     */
    private <T extends Activity> T open(Class<T> screen, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String title(View bar) {
        return ((TextView) bar.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void webScreenLoadsWithTheRefererShowsTheTitleAndGoesBackThroughItsPages() throws Exception {
        // The referer extra must go out as the Referer header of the screen's first load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", mServer.url() + "help?ucid=1001").putExtra("referer", mServer.url() + "firstpage?ucid=1001");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        CustomWebView view = (CustomWebView) web.findViewById(R.id.web_activity_view_webview);
        assertEquals(mServer.url() + "firstpage?ucid=1001", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        // Fetching the page delivers its title to the chrome client, which puts it in the bar.
        WebPage.load(view);
        View bar = web.findViewById(R.id.title_bar);
        assertEquals("帮助", title(bar));
        // the page's script sets a cookie through the bridge
        new CustomWebView.JSObject(view).setCookies("seen=1");
        // The cookie must come back for the server's own URL, so setCookies stored it for that
        // host.
        assertTrue(CookieManager.getInstance().getCookie(mServer.url() + "help").contains("seen=1"));
        // The page's refresh link loads it again.
        WebPage.click(view, "baidubshop://refresh");
        // The reload sends no extra headers, so the Referer goes only with the first load.
        assertNull(shadowOf(view).getLastAdditionalHttpHeaders());
        // load fetches the last loaded URL again, which the refresh link has just set.
        WebPage.load(view);
        WebPage.click(view, mServer.url() + "goldhelp");
        assertEquals("金币帮助", title(bar));
        // With a page in history behind the gold help page, the bar's back button calls goBack
        // once instead of finishing.
        bar.findViewById(R.id.left_btn).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The goback link finishes the screen outright, whatever the history holds.
        WebPage.click(view, "baidubshop://goback");
        assertTrue(web.isFinishing());
    }

    @Test
    public void cashLoanHidesItsBarOnPassportPagesAndBackLeavesFromItsOwnPages() throws Exception {
        CashLoanActivity cash = open(CashLoanActivity.class, mServer.url() + "cashcodepage?ucid=1001&longitude=116.404&latitude=39.915");
        CustomWebView view = (CustomWebView) cash.findViewById(R.id.webview);
        View bar = cash.findViewById(R.id.title_bar);
        WebPage.load(view);
        assertEquals("借现金", title(bar));
        // Following the link gives the activation page its own history entry.
        WebPage.click(view, mServer.url() + "activatepage");
        // A passport page, outside the stand-in, arrives.
        String passport = "https://passport.example/login?u=1";
        // The page is pushed and finished directly rather than through WebPage, so nothing is
        // fetched from that host.
        shadowOf(view).pushEntryToHistory(passport);
        shadowOf(view).getWebViewClient().onPageFinished(view, passport);
        assertEquals(View.GONE, bar.getVisibility());
        cash.onBackPressed();
        // Back from the passport page steps back in history instead of leaving.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // The page finish that goBack would bring is reported by hand, and it shows the bar again.
        shadowOf(view).getWebViewClient().onPageFinished(view, mServer.url() + "activatepage");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // On the activation page back leaves, though there is history.
        cash.onBackPressed();
        // The goBack count stays at 1, so back on the activation page finished the screen without
        // using history.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(cash.isFinishing());
    }

    @Test
    public void goldBackFromAProductReloadsTheGoldPageAndLeavesFromIt() throws Exception {
        Gold2Activity gold = open(Gold2Activity.class, null);
        CustomWebView view = (CustomWebView) gold.findViewById(R.id.custom_wv);
        // With no url extra, the gold screen loads its own gold page with the ucid added.
        String goldPage = WebPage.load(view);
        assertEquals(mServer.url() + "goldpage?ucid=1001", goldPage);
        WebPage.click(view, mServer.url() + "productdetail?ucid=1001&id=g1");
        gold.onBackPressed();
        // Back from a product uses no history (goBack stays 0) and does not finish; the screen
        // loads the gold page again instead.
        assertEquals(0, shadowOf(view).getGoBackInvocations());
        assertFalse(gold.isFinishing());
        // load returns the last loaded URL, which is now the reloaded gold page.
        assertEquals(goldPage, WebPage.load(view));
        gold.onBackPressed();
        assertTrue(gold.isFinishing());
    }

    @Test
    public void oldGoldScreenOpensItsHelp() throws Exception {
        GoldActivity gold = open(GoldActivity.class, null);
        WebPage.load((CustomWebView) gold.findViewById(R.id.custom_wv));
        assertEquals("金币", title(gold.findViewById(R.id.custom_titleBar)));
        gold.findViewById(R.id.right_btn).performClick();
        Intent help = shadowOf(gold).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // The help URL carries the same ucid as the gold page.
        assertEquals(mServer.url() + "goldhelp?ucid=1001", help.getStringExtra("url"));
    }
}
