/*
 * Drives the patrol sign-in screen under Robolectric with a local backend per test, a Geocoder
 * shadow that returns one address for any point, and a simulated GPS fix. setUp signs in the demo
 * account, clears the process-wide picked location and enables the GPS provider. open builds the
 * screen, waits for its first server answer and then delivers the fix. Pages the screen opens in
 * WebviewActivity are walked by throughPage, which reads the served HTML with the WebView's
 * cookies, passes the named links to the WebView client and returns the page's result to the
 * screen. The tests cover the location form and map, sign-in through to commit, resuming an
 * unfinished survey, history, and refusals without permission or server.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Patrol sign-in: the fix on the map, the shop, signing in, the photo and report pages, history and commit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInActivityTest.ShadowPlaceGeocoder.class)
public class SignInActivityTest {

    /** The device's geocoder: it knows one address, which the test gives it, wherever the point. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Static so a test can switch the answer midway, as the map test does; setUp resets it so
         * one test's change does not reach the next.
         */
        static String address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored, so every lookup gives the same one-element
            // list.
            Address place = new Address(Locale.CHINA);
            place.setAddressLine(0, address);
            return Collections.singletonList(place);
        }
    }

    private BackendServer mServer;
    /**
     * The application's LocationManager, shadowed so tests can enable GPS and inject fixes.
     */
    private LocationManager mLocationManager;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        // the screen the sign-in opens is no concern here
        shadowOf(TestBackend.signIn("demo", "Demo1234")).getNextStartedActivityForResult();
        // no point picked before (LocationUtil is process-wide)
        LocationUtil.getInstance().saveLocation(null);
        ShadowPlaceGeocoder.address = "北京市海淀区中关村大街27号";
        Application app = RuntimeEnvironment.getApplication();
        mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS must be enabled for the fix from open to reach the screen; the permission is still
        // missing until a test calls grantLocation.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Grants fine and coarse location; a test that skips this call takes the denied path.
     */
    private static void grantLocation() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the screen and waits for the latest survey; the device then finds itself at 39.984,116.316. */
    private SignInActivity open() throws InterruptedException {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The fix is sent only after the first answer, so the screen's survey state is settled
        // when the location arrives.
        answered(activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.984);
        fix.setLongitude(116.316);
        shadowOf(mLocationManager).simulateLocation(fix);
        // Idling the main looper delivers the fix and runs whatever it posts, such as the address
        // and map updates the first test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the screen's call has been answered (its loading dialog is gone). */
    private static void answered(BaseActivity activity) throws InterruptedException {
        // Polls the loading dialog, shown while a call runs, instead of waiting a fixed time for
        // the server.
        TestBackend.waitFor(() -> !activity.mLoadingDialog.isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static LatLng mapCentre(Activity activity, int id) {
        // The map's centre is its status target; tests compare it with the fix and with the chosen
        // point to a tolerance of 1e-9.
        return ((MapView) activity.findViewById(id)).getMap().getMapStatus().target;
    }

    /** The prompt that asks before showing an unfinished survey, while it shows. */
    private static Dialog prompt(BaseActivity activity) {
        // mConfirmDialog is null before any prompt and may remain set after being dismissed, so
        // both cases give null.
        Dialog dialog = activity.mConfirmDialog;
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The page the screen opened in WebviewActivity arrives; the user follows the links with these
     * texts, and the page's answer goes back to the screen. Returns the page's url.
     */
    private static String throughPage(SignInActivity activity, String... texts) throws Exception {
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        // All pages here are opened for a result with request code 101.
        assertEquals(101, open.requestCode);
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, open.intent).setup().get();
        // The url WebviewActivity loaded first is what the method returns.
        String url = shadowOf(web.webView).getLastLoadedUrl();
        String page = url;
        for (String text : texts) {
            String href = link(page, text);
            // Each link goes to the WebView client first: if the client takes it (true) the page
            // stays the same, otherwise the WebView would load it, so the next text is looked up
            // on that page.
            if (!shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, href)) {
                page = href;
            }
        }
        // The code and intent the page's client set on WebviewActivity go back to the screen as
        // though the web screen had finished.
        shadowOf(activity).receiveResult(open.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return url;
    }

    /** The link whose text holds text, on the page read as the WebView reads it (with its cookies). */
    private static String link(String url, String text) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        // Sends the WebView's cookies, such as the session, so the server renders the page as the
        // user would see it.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Needs a double-quoted href and the text before the anchor's first inner tag; an anchor
        // with other markup ahead of the text does not match.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">[^<]*" + Pattern.quote(text)).matcher(html);
        assertTrue(text + " in " + html, link.find());
        return URI.create(url).resolve(link.group(1)).toString();
    }

    /** Chooses the shop on the shop page and signs in there. */
    private static void signInAt(SignInActivity activity, String shop) throws Exception {
        activity.findViewById(R.id.rl_shop_visite).performClick();
        // The shop page opens with no query; following the shop's link returns the choice to the
        // screen.
        assertEquals(ApiUrls.CHOOSE_SHOP, throughPage(activity, shop));
        activity.findViewById(R.id.btn_sign_in).performClick();
        // Sign-in is a server call, so the wait makes the toast and labels below final.
        answered(activity);
    }

    @Test
    public void theFixAndThePointChosenOnTheMapFillTheFormAndTheMap() throws Exception {
        grantLocation();
        SignInActivity activity = open();
        // The main screen shows the geocoded address with a prefix; the picker and the result of a
        // choice show it bare.
        assertEquals("当前定位:北京市海淀区中关村大街27号", text(activity, R.id.tv_location));
        assertEquals(39.984, mapCentre(activity, R.id.mapView).latitude, 1e-9);
        assertEquals(116.316, mapCentre(activity, R.id.mapView).longitude, 1e-9);

        activity.findViewById(R.id.ll_location).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseAddressActivity.class.getName(), choose.intent.getComponent().getClassName());
        ChooseAddressActivity map = Robolectric.buildActivity(ChooseAddressActivity.class, choose.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市海淀区中关村大街27号", text(map, R.id.tv_address));
        // The answer is changed before the touch, so the new text shows the picker geocoded the
        // touched point rather than keeping the first address.
        ShadowPlaceGeocoder.address = "北京市海淀区成府路28号";
        View mapView = map.findViewById(R.id.map_view);
        // An ACTION_UP 100 px right of the view's centre and 60 px above it picks a point east and
        // north of the fix, so both coordinates grow.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f - 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市海淀区成府路28号", text(map, R.id.tv_address));
        LatLng chosen = mapCentre(map, R.id.map_view);
        assertTrue(chosen.latitude > 39.984 && chosen.longitude > 116.316);
        map.findViewById(R.id.btn_confirm_address).performClick();
        // The picker's result hands over the address and the point; sign-in centres its own map
        // there and saves the point in LocationUtil.
        shadowOf(activity).receiveResult(choose.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        assertEquals("北京市海淀区成府路28号", text(activity, R.id.tv_location));
        assertEquals(chosen.latitude, mapCentre(activity, R.id.mapView).latitude, 1e-9);
        assertEquals(chosen.longitude, mapCentre(activity, R.id.mapView).longitude, 1e-9);
        assertEquals(chosen.latitude, LocationUtil.getInstance().getLastLocation().latitude, 1e-9);
    }

    @Test
    public void signInAtAShopThenPhotosAndReportThenCommit() throws Exception {
        grantLocation();
        SignInActivity activity = open();
        // No unfinished survey exists yet, so no prompt shows.
        assertNull(prompt(activity));
        activity.findViewById(R.id.rl_take_photo).performClick();
        assertEquals("请先选择门店", ShadowToast.getTextOfLatestToast());

        signInAt(activity, "悦美医疗美容（国贸店）");
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("悦美医疗美容（国贸店）", text(activity, R.id.tv_shop_visit_name));
        assertTrue(text(activity, R.id.tv_signin_time).matches("您已于\\d\\d:\\d\\d签到成功"));
        assertEquals("已签到", text(activity, R.id.btn_sign_in));
        // the place and the shop stay as signed in
        activity.findViewById(R.id.ll_location).performClick();
        activity.findViewById(R.id.rl_shop_visite).performClick();
        // After sign-in neither the place row nor the shop row starts anything.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Commit is tried after each step to show that it needs both the photo and the report.
        activity.findViewById(R.id.btn_shop_visit_commit).performClick();
        assertEquals("请先完成巡店报告", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl_take_photo).performClick();
        // The photo url carries the survey id and industry type; leaving by the back link keeps
        // the row not done.
        assertEquals(ApiUrls.TAKE_PHOTO + "?surveyid=600&industrytype=3", throughPage(activity, "返回"));
        assertEquals("去拍照", text(activity, R.id.tv_photo_complete));
        activity.findViewById(R.id.rl_take_photo).performClick();
        throughPage(activity, "完成门店拍照", "已保存，返回签到");
        assertEquals("已完成", text(activity, R.id.tv_photo_complete));
        activity.findViewById(R.id.btn_shop_visit_commit).performClick();
        assertEquals("请先完成巡店报告", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_report).performClick();
        // For this shop the report page is the one for industry type 3.
        assertEquals(ApiUrls.REPORT_INDUSTRY_3 + "?surveyid=600", throughPage(activity, "完成巡视报告", "已保存，返回签到"));
        assertEquals("已完成", text(activity, R.id.tv_report_complete));
        activity.findViewById(R.id.btn_shop_visit_commit).performClick();
        answered(activity);
        assertEquals("提交报告成功", ShadowToast.getTextOfLatestToast());
        // A successful commit also closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnfinishedSurveyIsOfferedAgainAndHistoryReopensASurvey() throws Exception {
        grantLocation();
        // Signs in without finishing the report, which leaves an unfinished survey for the
        // following opens.
        signInAt(open(), "北辰教育（五道口店）");

        SignInActivity fillIn = open();
        assertEquals("您最近一次签到后未完成巡视报告", text(prompt(fillIn), R.id.tv_dialog_content));
        assertEquals("重新签到", text(prompt(fillIn), R.id.tv_cancel));
        // Confirming restores the shop and the signed-in state from that survey.
        prompt(fillIn).findViewById(R.id.tv_confirm).performClick();
        assertEquals("北辰教育（五道口店）", text(fillIn, R.id.tv_shop_visit_name));
        assertEquals("已签到", text(fillIn, R.id.btn_sign_in));

        SignInActivity again = open();
        // Cancelling starts afresh: no shop is chosen and sign-in is disabled.
        prompt(again).findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_unchosed_shop).getVisibility());
        assertFalse(again.findViewById(R.id.btn_sign_in).isEnabled());

        // The right title button opens the visit history; following a submitted survey's link
        // loads that survey, which is another server call.
        again.findViewById(R.id.right_btn).performClick();
        assertEquals(ApiUrls.VISIT_HISTORY, throughPage(again, "北辰教育（中关村店） 已提交"));
        answered(again);
        assertEquals("北辰教育（中关村店）", text(again, R.id.tv_shop_visit_name));
        // Time, place and report state come from the stored survey, not from the current fix or
        // clock.
        assertEquals("您已于09:30签到成功", text(again, R.id.tv_signin_time));
        assertEquals("北京市海淀区中关村大街27号", text(again, R.id.tv_location));
        assertEquals("已完成", text(again, R.id.tv_report_complete));
        // A survey that is already submitted cannot be committed again.
        assertFalse(again.findViewById(R.id.btn_shop_visit_commit).isEnabled());
        again.findViewById(R.id.left_btn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutLocationOrServerTheScreenSaysWhy() throws Exception {
        // Without grantLocation, opening requests fine location.
        SignInActivity activity = open();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers request code 5 with grant result -1, PERMISSION_DENIED.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals("请开启定位权限", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_location).performClick();
        assertEquals("请先定位", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_shop_visite).performClick();
        // A shop can still be chosen without a location.
        throughPage(activity, "北辰教育（五道口店）");
        activity.findViewById(R.id.rl_report).performClick();
        assertEquals("请先签到", ShadowToast.getTextOfLatestToast());
        // With the server stopped the sign-in call fails, and the button keeps its initial label.
        mServer.stop();
        activity.findViewById(R.id.btn_sign_in).performClick();
        answered(activity);
        assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
        assertEquals("签到", text(activity, R.id.btn_sign_in));
    }
}
