/*
 * Drives the home tab of MainActivity against a local test backend under Robolectric. Each test
 * starts the backend and signs in before the activity is built, then reads the page the tab's
 * CustomWebView loaded. It clicks links on that page through WebPage and checks which screen the
 * activity starts next and with what extras. Started activities are taken from the activity's
 * shadow queue one at a time by next(), so each click that starts a screen is matched by one
 * next(), in order. Location and phone permissions are granted or withheld through shadows to
 * steer the cash-loan and call paths.
 */
package com.baidu.bshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.bshop.CashLoanActivity;
import com.baidu.bshop.CourseLibListActivity;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.MessageListActivity;
import com.baidu.bshop.QueryProcessActivity2;
import com.baidu.bshop.R;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.WebActivity;
import com.baidu.bshop.WebPage;
import com.baidu.bshop.widget.CustomWebView;
import com.baidu.yeying.kit.YeYingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The home tab: its page, the unread badge, the inbox, and the page's baidubshop:// links. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private BackendServer mServer;
    private MainActivity mMain;
    private CustomWebView mPage;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for every test; tearDown stops it, so nothing carries over between
        // tests.
        mServer = TestBackend.start();
        // Signed in before MainActivity is built, since the URLs asserted below already carry
        // ucid=1001 on the first load.
        TestBackend.signIn("demo", "Demo1234");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mPage = (CustomWebView) mMain.findViewById(R.id.main_cwv);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Pops the oldest started activity not yet read and checks its class by name; if nothing was
     * started, the test fails on the null intent rather than on the assertion.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeTabShowsTheFirstPageAndTheUnreadBadgeAndOpensTheInbox() throws Exception {
        assertEquals(mServer.url() + "firstpage?ucid=1001", WebPage.load(mPage));
        ImageView badge = (ImageView) mMain.findViewById(R.id.right);
        // The badge drawable is not there when setup returns, so the test waits for it before
        // reading which resource it was created from.
        TestBackend.waitFor(() -> badge.getDrawable() != null);
        assertEquals(R.drawable.message, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.right_btn).getVisibility());
        mMain.findViewById(R.id.right_btn).performClick();
        next(MessageListActivity.class);
    }

    @Test
    public void pageLinksOpenTheirScreens() throws Exception {
        String home = WebPage.load(mPage);
        WebPage.click(mPage, "baidubshop://course");
        next(CourseLibListActivity.class);
        WebPage.click(mPage, "baidubshop://progress");
        Intent progress = next(QueryProcessActivity2.class);
        assertEquals(mServer.url() + "orderlist?ucid=1001", progress.getStringExtra("url"));
        // With a default of false, reading true proves the extra was put on the intent.
        assertTrue(progress.getBooleanExtra("hastitle", false));
        WebPage.click(mPage, "baidubshop://ordersearchlist");
        Intent search = next(QueryProcessActivity2.class);
        assertEquals(mServer.url() + "ordersearchlist?ucid=1001", search.getStringExtra("url"));
        // Here the default is true, so reading false proves the extra was set to false rather than
        // left out.
        assertFalse(search.getBooleanExtra("hastitle", true));
        WebPage.click(mPage, "baidubshop://yeying");
        assertEquals(mServer.url() + "yeying?industryId=2", next(YeYingActivity.class).getStringExtra("url"));
        // Any other link opens in a web screen of its own, with the home page as referer.
        WebPage.click(mPage, mServer.url() + "help?ucid=1001");
        Intent web = next(WebActivity.class);
        assertEquals(mServer.url() + "help?ucid=1001", web.getStringExtra("url"));
        assertEquals(home, web.getStringExtra("referer"));
    }

    @Test
    public void cashLoanWithALocationOpensTheCashCodePage() throws Exception {
        // The permission and a fresh GPS fix are both in place before the page loads and the link
        // is clicked; the expected URL appends the fix's longitude 116.404 and then its latitude
        // 39.915 after the ucid.
        shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.404);
        location.setLatitude(39.915);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mMain.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        WebPage.load(mPage);
        WebPage.click(mPage, "baidubshop://cashLoan");
        assertEquals(mServer.url() + "cashcodepage?ucid=1001&longitude=116.404&latitude=39.915", next(CashLoanActivity.class).getStringExtra("url"));
    }

    @Test
    public void callPhoneAsksForThePermissionThenDials() throws Exception {
        WebPage.load(mPage);
        WebPage.click(mPage, "baidubshop://callphone?phone=4008000000");
        // No CALL_PHONE grant exists yet, so the click must end in a permission request rather
        // than a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(mMain).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is made first and the result is then delivered by hand, because Robolectric
        // records the request without answering it; the dial intent starts only after this call.
        mMain.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008000000", call.getDataString());
    }
}
