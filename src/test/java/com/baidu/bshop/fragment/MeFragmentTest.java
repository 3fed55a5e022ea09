/*
 * Exercises the points list on the "me" tab of MainActivity against a test backend. openTab
 * switches tabs and waits for the list to exist. The helpers then imitate a scroll to the end and
 * a pull from the top by feeding the PullToRefreshListView the callbacks and touch events a user's
 * gestures produce. rows() counts only data rows, so the checks follow the paging directly: 10
 * after the first page, 12 after the second, and 10 again whenever a reload starts from page one.
 * The controller is kept so tests can pause and resume the activity, and one test changes a static
 * URL to make the first load fail.
 */
package com.baidu.bshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.Gold2Activity;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.WebActivity;
import com.baidu.bshop.utils.UrlConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The "me" tab: the points of the demo account (12 records, 10 a page) and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private BackendServer mServer;
    /**
     * Kept beside the activity so tests can drive pause and resume as when returning from another
     * screen.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private PullToRefreshListView mList;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void openTab() throws Exception {
        mMain.findViewById(R.id.main_tv_tab_me).performClick();
        // The list is part of the tab's layout, which is not present until the tab is shown; mList
        // is only set after this call.
        TestBackend.waitFor(() -> mMain.findViewById(R.id.me_integral_lv) != null);
        mList = (PullToRefreshListView) mMain.findViewById(R.id.me_integral_lv);
    }

    private int rows() {
        // The refreshable ListView wraps its adapter to hold header and footer views; unwrapping
        // counts only the loaded records.
        return ((HeaderViewListAdapter) mList.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** The user scrolls to the end of the list. */
    private void scrollToEnd() {
        ListView list = mList.getRefreshableView();
        // Reports the first row at 0 with every row visible, so the last row is on screen, and
        // then an idle scroll state, in the order a real scroll delivers them.
        mList.onScroll(list, 0, list.getCount(), list.getCount());
        mList.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down from its top and lets go. */
    private void pullDown() {
        // Every event shares one timestamp; the moves go in 20-pixel steps from y=120 to y=1100,
        // which is 50 moves and a 1000-pixel drag from the down at y=100.
        long time = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 1100; y += 20) {
            mList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        mList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 1100, 0));
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsLoadPageByPageAndAPullStartsAgain() throws Exception {
        openTab();
        TestBackend.waitFor(() -> rows() == 10);
        // The totals are read only after the first page is in.
        assertEquals("165", text(R.id.me_sum_integral_tv));
        assertEquals("360", text(R.id.me_gold_tv));
        View row = ((HeaderViewListAdapter) mList.getRefreshableView().getAdapter()).getWrappedAdapter().getView(0, null, mList);
        assertEquals("+20", ((TextView) row.findViewById(R.id.integral)).getText().toString());
        scrollToEnd();
        TestBackend.waitFor(() -> rows() == 12);
        pullDown();
        // A pull reloads from page one, so the two rows of page two are dropped again.
        TestBackend.waitFor(() -> rows() == 10);
    }

    @Test
    public void entriesOpenHelpGoldAndSettingsAndComingBackShowsPageOne() throws Exception {
        openTab();
        TestBackend.waitFor(() -> rows() == 10);
        scrollToEnd();
        TestBackend.waitFor(() -> rows() == 12);
        mMain.findViewById(R.id.me_hint_tv).performClick();
        Intent help = shadowOf(mMain).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(mServer.url() + "help?ucid=1001", help.getStringExtra("url"));
        // Pausing and resuming, as on return from the help screen, reloads the list.
        mController.pause().resume();
        // Page 1 again, not page 2 alone.
        TestBackend.waitFor(() -> rows() == 10);
        mMain.findViewById(R.id.me_gold_ll).performClick();
        assertEquals(Gold2Activity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        mController.pause().resume();
        mMain.findViewById(R.id.me_setting_tv).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAFailedFirstLoadRetryLoads() throws Exception {
        String url = UrlConfig.GET_INTEGRAL;
        // Pointing the static points URL at a changed path makes the first load fail; it is
        // restored before the retry so the second request uses the real path.
        UrlConfig.GET_INTEGRAL = url + "-down";
        openTab();
        // The retry button appears only after the failed load, so the test waits for it before
        // clicking.
        TestBackend.waitFor(() -> mMain.findViewById(R.id.refresh_btn) != null);
        View retry = mMain.findViewById(R.id.refresh_btn);
        assertEquals(0, rows());
        UrlConfig.GET_INTEGRAL = url;
        retry.performClick();
        TestBackend.waitFor(() -> rows() == 10);
    }
}
