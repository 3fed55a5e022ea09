package com.baidu.bshop.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.baidu.bshop.CashLoanActivity;
import com.baidu.bshop.LoanVerifyScanActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SelectPictureActivity;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.SignInActivity;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.UploadPictureActivity;
import com.baidu.bshop.WebviewActivity;
import com.baidu.bshop.WebviewFullscreenActivity;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.Map;

import backend.BackendServer;

/** The baidubshop:// actions of a page in the hybrid container, as the page's links send them. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebviewTest {

    private BackendServer mServer;
    /**
     * Built with url_main as its url extra; its public webView field is the view that every client
     * callback is given.
     */
    private WebviewFullscreenActivity mActivity;
    /**
     * Shadow of that WebView, read for loads, history calls, back calls and the last script
     * evaluated.
     */
    private ShadowWebView mWeb;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewFullscreenActivity.class).putExtra("url", "url_main");
        mActivity = Robolectric.buildActivity(WebviewFullscreenActivity.class, intent).setup().get();
        mWeb = shadowOf(mActivity.webView);
        // Gives the client a current page at the main URL before any action is sent.
        page(ApiUrls.mainUrl + "?ucid=1001");
        // no point picked on the sign-in screen (LocationUtil is process-wide)
        LocationUtil.getInstance().saveLocation(null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The WebView starts and finishes a page, as it does for a loaded url. */
    private void page(String url) {
        // Started and then finished, in the order a real load reports them.
        mWeb.getWebViewClient().onPageStarted(mActivity.webView, url, null);
        mWeb.getWebViewClient().onPageFinished(mActivity.webView, url);
    }

    private void click(String link) {
        WebViewClient client = mWeb.getWebViewClient();
        // True means the client took the link as an action instead of loading it; any link it does
        // not handle fails here.
        assertTrue(client.shouldOverrideUrlLoading(mActivity.webView, link));
        // Idling runs whatever the action queued on the main looper before the test reads the
        // result.
        shadowOf(mActivity.getMainLooper()).idle();
    }

    private static String json(String json) throws Exception {
        // JSON arguments travel in the link's query string, so they are URL-encoded as UTF-8 to
        // keep quotes, braces and non-ASCII text intact.
        return URLEncoder.encode(json, "UTF-8");
    }

    private Intent next() {
        // Returns null when nothing was started, which the file-URL check relies on.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Location is allowed, and the device knows where it is. */
    private void locate() {
        // Grants both location permissions, enables GPS and sets a fresh last known fix at
        // latitude 39.984, longitude 116.316; the location actions report these coordinates only
        // after this runs.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.984);
        fix.setLongitude(116.316);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void pageNavigation() throws Exception {
        String faq = ApiUrls.FAQ;
        // The current page becomes the FAQ URL, so refresh must reload exactly it and openUrl must
        // pass it on as referer.
        page(faq);
        click("baidubshop://refresh");
        assertEquals(faq, mWeb.getLastLoadedUrl());
        click("baidubshop://clearHistory");
        assertTrue(mWeb.wasClearHistoryCalled());
        // With back history, goback steps the WebView back once; with none, at the end of this
        // test, it finishes the activity.
        mWeb.setCanGoBack(true);
        click("baidubshop://goback");
        assertEquals(1, mWeb.getGoBackInvocations());

        // An inner link with a title opens the titled WebviewActivity, and without a title the
        // fullscreen one; both carry the URL.
        click("baidubshop://openUrl?" + json("{\"url\":\"" + faq + "\",\"inner\":true,\"title\":true}"));
        Intent open = next();
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(faq, open.getStringExtra("url"));
        assertEquals(faq, open.getStringExtra("referer"));
        click("baidubshop://openUrl?" + json("{\"url\":\"" + faq + "\",\"inner\":true}"));
        assertEquals(WebviewFullscreenActivity.class.getName(), next().getComponent().getClassName());
        // a page opens no local file, such as the app's own, inside the app
        shadowOf(mActivity).clearNextStartedActivities();
        click("baidubshop://openUrl?" + json("{\"url\":\"file://" + mActivity.getFilesDir() + "/x\",\"inner\":true}"));
        assertNull(next());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(faq));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the view intent so the outside open has an app to resolve
        // to; with inner false the view intent must come wrapped in a chooser.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(view, browser);
        click("baidubshop://openUrl?" + json("{\"url\":\"" + faq + "\",\"inner\":false}"));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse(faq), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        mWeb.setCanGoBack(false);
        click("baidubshop://goback");
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aPictureThatFailsLeavesItsPageShown() {
        // A sub-resource request: isForMainFrame is false and the URL is a picture under the FAQ
        // page.
        WebResourceRequest picture = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(ApiUrls.FAQ + "/logo.png");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
        mWeb.getWebViewClient().onPageStarted(mActivity.webView, ApiUrls.FAQ, null);
        // The error arrives between the start and finish of the page, with a null error object.
        mWeb.getWebViewClient().onReceivedError(mActivity.webView, picture, null);
        mWeb.getWebViewClient().onPageFinished(mActivity.webView, ApiUrls.FAQ);
        // The web view's first child is still GONE after the page finishes, so the failed picture
        // alone changes nothing shown.
        assertEquals(View.GONE, mActivity.webView.getChildAt(0).getVisibility());
    }

    @Test
    public void locationInfoShareAndKeyboard() throws Exception {
        click("baidubshop://location");
        // Before locate() no permission is held, so the script gets false and these coordinates,
        // which differ from the fix set below; longitude comes before latitude in both answers.
        assertEquals("locationCoordinate(false, 116.404, 39.915)", mWeb.getLastEvaluatedJavascript());
        locate();
        click("baidubshop://location");
        assertEquals("locationCoordinate(true, 116.316, 39.984)", mWeb.getLastEvaluatedJavascript());

        click("baidubshop://nativeInfo");
        // The answer is a getNativeInformation call whose JSON screen size comes from the test
        // runner's display.
        assertTrue(mWeb.getLastEvaluatedJavascript().startsWith("getNativeInformation({\"appName\":\""));
        assertTrue(mWeb.getLastEvaluatedJavascript().contains("\"screenWidth\":320,\"screenHeight\":470"));

        click("baidubshop://share?" + json("{\"title\":\"分期付学费\",\"text\":\"先上课后付款\",\"webUrl\":\"http://h/faq\"}"));
        // Share starts a chooser holding the SEND intent, whose text is the text field, a space
        // and the webUrl, without the title.
        Intent share = (Intent) next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("先上课后付款 http://h/faq", share.getStringExtra(Intent.EXTRA_TEXT));

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        click("baidubshop://showSoftInput");
        // The shadowed input method manager records each show and hide, so visibility follows the
        // last action.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        click("baidubshop://hideSoftInput");
        assertTrue(!shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void signHandsTheChosenShopBackAndCloses() throws Exception {
        // shopid and shopname come back under shopId and shopName, and the string industry "2" as
        // the int 2; the activity then finishes with RESULT_OK.
        click("baidubshop://sign?" + json("{\"type\":\"shoplist\",\"shopid\":\"3\",\"shopname\":\"北辰教育（五道口店）\",\"industry\":\"2\"}"));
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertEquals("shoplist", result.getStringExtra("type"));
        assertEquals("3", result.getStringExtra("shopId"));
        assertEquals("北辰教育（五道口店）", result.getStringExtra("shopName"));
        assertEquals(2, result.getIntExtra("industry", 0));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void ordersPhoneAndCamera() {
        click("baidubshop://uploadfile?orderInfoId=301");
        // uploadfile first shows a dialog; its second option opens the album screen with the order
        // id from the query string as an int.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_second).performClick();
        Intent album = next();
        assertEquals(SelectPictureActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(301, album.getIntExtra("orderId", 0));

        click("baidubshop://modifyfile?orderInfoId=301");
        Intent upload = next();
        assertEquals(UploadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(301, upload.getIntExtra("orderId", 0));
        assertEquals(2, upload.getIntExtra("type", 0));

        // Both permissions are granted up front, so callphone dials at once and nativecamera
        // starts the capture without asking first.
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        click("baidubshop://callphone?phone=4008000000");
        Intent call = next();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals(Uri.parse("tel:4008000000"), call.getData());

        click("baidubshop://nativecamera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(mActivity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void nativeScreensAndTheCashLoanPage() {
        click("baidubshop://patrolSign");
        assertEquals(SignInActivity.class.getName(), next().getComponent().getClassName());
        click("baidubshop://scanqrcode");
        assertEquals(LoanVerifyScanActivity.class.getName(), next().getComponent().getClassName());
        click("baidubshop://setting");
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        click("baidubshop://cashLoan");
        // Without a location permission, cashLoan first asks for it under request code 5.
        assertEquals(5, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        locate();
        // The result is delivered with the same code 5 and 0, the value of PERMISSION_GRANTED,
        // after locate(), so the cash code page opens with the fix's longitude and latitude after
        // the ucid.
        mActivity.onRequestPermissionsResult(5, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        Intent cashLoan = next();
        assertEquals(CashLoanActivity.class.getName(), cashLoan.getComponent().getClassName());
        assertEquals(UrlConfig.CASH_CODE_PAGE + "?ucid=1001&longitude=116.316&latitude=39.984", cashLoan.getStringExtra("url"));
    }
}
