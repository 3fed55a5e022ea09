/*
 * Takes the home page's cash-loan link through location permission and location lookup to one of
 * three outcomes. A grant with a last-known GPS fix opens CashLoanActivity with the coordinates in
 * its URL. A grant without a fix shows the guidance dialog, which leads to WebActivity. A denial
 * shows a toast. setUp starts the server, signs in, builds MainActivity and drains the main
 * looper. tapCashLoan and answerPrompt stand in for the page's navigation and the system prompt.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.bshop.utils.PermissionUtil;
import com.baidu.bshop.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The home page's cash-loan link: location permission and fix, then the cash-loan page. */
@RunWith(RobolectricTestRunner.class)
public class CashLoanActivityTest {

    /**
     * Both location permissions are asked for together, and answerPrompt gives each the same
     * result.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private BackendServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        // The URLs expected below carry ucid=1001 for the account signed in here.
        TestBackend.signInDemo();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the looper lets the home screen's posted work finish before any test taps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The home page's link, as its page hands it to the web view. */
    private void tapCashLoan() {
        WebView home = (WebView) mMain.findViewById(R.id.main_cwv);
        // This calls the client's shouldOverrideUrlLoading directly, the entry a link click in the
        // page would reach, without loading any page.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "baidubshop://cashLoan");
    }

    /** The user answers the system's location prompt. */
    private void answerPrompt(int result) {
        // Confirms that the pending request is the location one before answering it.
        assertEquals(PermissionUtil.ACCESS_LOCATION, shadowOf(mMain).getLastRequestedPermission().requestCode);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // On a grant, the app's permission state is updated first so it agrees with the result
            // delivered next. A denial leaves both permissions ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
        mMain.onRequestPermissionsResult(PermissionUtil.ACCESS_LOCATION, LOCATION, new int[]{result, result});
    }

    @Test
    public void grantedWithAFixOpensTheCashLoanPage() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) mMain.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and this last-known location set, the lookup has a fix to use.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        tapCashLoan();
        answerPrompt(PackageManager.PERMISSION_GRANTED);

        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(CashLoanActivity.class.getName(), intent.getComponent().getClassName());
        // The expected URL puts ucid first, then longitude 116.404 before latitude 39.915, exactly
        // as set on the fix.
        String url = UrlConfig.CASH_CODE_PAGE + "?ucid=1001&longitude=116.404&latitude=39.915";
        assertEquals(url, intent.getStringExtra("url"));
        // CashLoanActivity is built from the captured Intent to show it loads that same URL.
        CashLoanActivity cashLoan = Robolectric.buildActivity(CashLoanActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) cashLoan.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void withoutAFixTheGuidanceOpensHowToTurnLocationOn() {
        // The permission is granted before the tap, so no prompt appears. No last-known location
        // is set, so the guidance dialog comes up instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        tapCashLoan();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        assertEquals("开启定位权限", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UrlConfig.OPEN_POSITION + "?ucid=1001", intent.getStringExtra("url"));
    }

    @Test
    public void deniedPermissionShowsItsToast() {
        tapCashLoan();
        answerPrompt(PackageManager.PERMISSION_DENIED);
        // The toast uses a custom view, so its text is read from R.id.toast_text.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("请先开启定位权限，才可推荐借现金", toast.getText().toString());
    }
}
