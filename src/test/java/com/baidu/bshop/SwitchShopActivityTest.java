/*
 * Drives the shop switcher and its search screen in Robolectric against a local BackendServer that
 * each test starts, signs in to and stops afterwards. The helpers unwrap the pull-to-refresh
 * widget to its inner ListView and then to the app's ShopListAdapter, which sits inside the
 * HeaderViewListAdapter that ListView uses once it has footer rows. The tests alternate between
 * acting on views and calling TestBackend.waitFor, which idles the main looper until the network
 * answers have been applied to the screen. The first test also checks that a shop chosen in search
 * reaches the preferences, the cookies and the switcher's own result.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.adapter.ShopListAdapter;
import com.baidu.bshop.bean.ShopListBean;
import com.baidu.bshop.net.HttpClient;
import com.baidu.bshop.utils.SPUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

import backend.BackendServer;

/** Switching the shop: the paged list, the search screen, and choosing a shop. */
@RunWith(RobolectricTestRunner.class)
public class SwitchShopActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        // Signing in also sets Config.leaveTime, so the screens opened afterwards count as just
        // left and no lock pattern asks first.
        TestBackend.signIn("demo", "Demo1234");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The layout id names the pull-to-refresh wrapper; the rows themselves live in the ListView
     * that getRefreshableView returns.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static ShopListAdapter shops(ListView list) {
        // getAdapter returns the header/footer wrapper, so the app's adapter is reached through
        // getWrappedAdapter; its count leaves out the loading footer, unlike list.getCount().
        return (ShopListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Drags the list up, slowly as a finger would, until its last row shows. */
    private static void scrollToEnd(ListView list) {
        // All events share one clock that starts now and advances 200 ms per event, so the list
        // sees a slow drag rather than a fling.
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, list.getHeight() - 10, 0));
        // The loop ends only once the last position, footer included, is visible, so y keeps
        // falling by 50 per step and can go below zero on a long list.
        for (int y = list.getHeight() - 60; list.getLastVisiblePosition() < list.getCount() - 1; y -= 50) {
            time += 200;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        time += 200;
        // The UP event closes the gesture, so the next touch on the list starts a new one.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /** Whether the list's empty page shows the view of that id. */
    private static boolean shown(ListView list, int id) {
        // findViewById returns null when the empty page has no view with that id, and that counts
        // as not shown.
        View view = list.getEmptyView().findViewById(id);
        return view != null && view.isShown();
    }

    /** Taps the row that shows the shop's name. */
    private static void choose(ListView list, String name) {
        // Only the rows that are laid out are searched, so the wanted shop must be on screen; rows
        // without a name view, such as the footer, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.tv_shop_name);
            if (text != null && name.equals(text.getText().toString())) {
                // The adapter position is passed, not the child index, because after scrolling the
                // first child need not be position 0.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pagesTheListSearchesAndReturnsTheChosenShop() throws Exception {
        // The switcher starts with shop code "1"; the shop chosen later has code "21".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SwitchShopActivity.class).putExtra("shop_code", "1");
        SwitchShopActivity activity = Robolectric.buildActivity(SwitchShopActivity.class, start).setup().get();
        ListView list = list(activity, R.id.lv_switch_shop);
        // The first page holds 20 shops, and the wait ends once they are in the adapter.
        TestBackend.waitFor(() -> shops(list).getCount() == 20);
        // Idling once more lets the list lay out the new rows, so scrollToEnd works with real
        // heights.
        shadowOf(activity.getMainLooper()).idle();
        scrollToEnd(list);
        // Reaching the end asks for the next page: 23 in all, so the second page adds 3.
        TestBackend.waitFor(() -> shops(list).getCount() == 23);
        assertEquals("悦美医疗美容（中关村店）", shops(list).getShop(22).shopName);
        // Up to ten half-height scrolls bring the footer row into view; the loop stops as soon as
        // the last position shows.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // a tap on the loading row under the list chooses no shop
        Lists.tap(list, list.getChildAt(list.getChildCount() - 1));
        // A choice would finish the switcher with a result, so the switcher still running shows
        // the tap was ignored.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.rl_search).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // search screen from that intent itself.
        Intent searchIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchShopActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchShopActivity search = Robolectric.buildActivity(SearchShopActivity.class, searchIntent).setup().get();
        ListView found = list(search, R.id.lv_search_shop);
        ((EditText) search.findViewById(R.id.et_seach_shop)).setText("悦美");
        // The typed text matches 5 shops on the server.
        TestBackend.waitFor(() -> shops(found).getCount() == 5);
        shadowOf(search.getMainLooper()).idle();
        choose(found, "悦美医疗美容（王府井店）");

        // Choosing finishes the search screen with RESULT_OK and the shop's bean under shop_data;
        // code 21 is also saved as the shopCode preference and as a cookie for the store host.
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("21", ((ShopListBean.ShopDataBean) result.getSerializableExtra("shop_data")).shopCode);
        assertEquals("21", PreferenceManager.getDefaultSharedPreferences(activity).getString("shopCode", null));
        assertEquals("shopCode=21", CookieManager.getInstance().getCookie("http://store.example"));
        // Hands the search result back to the switcher as the platform would, and the switcher
        // then finishes with it.
        shadowOf(activity).receiveResult(searchIntent, Activity.RESULT_OK, result);
        assertTrue(activity.isFinishing());
        // Intent has no value equality, so this checks that the switcher passes on the very intent
        // it received.
        assertEquals(result, shadowOf(activity).getResultIntent());
    }

    /** Waits until the app's HTTP client has had all its answers, and lets the screen take them. */
    private static void answered() throws InterruptedException {
        // Reads HttpClient's private OkHttpClient by reflection, because the dispatcher that
        // counts running calls is only reachable through it.
        OkHttpClient client = ReflectionHelpers.getField(HttpClient.getInstance(), "mClient");
        // Zero running calls means every request has returned, though its callback may still be
        // queued on the main looper.
        TestBackend.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // This final idle delivers those queued callbacks before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersForEarlierTextsStayOutOfTheResults() throws Exception {
        SearchShopActivity search = Robolectric.setupActivity(SearchShopActivity.class);
        ListView found = list(search, R.id.lv_search_shop);
        EditText input = (EditText) search.findViewById(R.id.et_seach_shop);
        // Two texts follow each other at once; the count of 5 shows that only the latest text's
        // answer is listed, whichever request returns last.
        input.setText("悦");
        input.setText("悦美");
        answered();
        assertEquals(5, shops(found).getCount());
        input.setText("店");
        // Clearing the text after a real query must leave the list empty, even when the query's
        // answer comes back later.
        input.setText("");
        answered();
        assertEquals(0, shops(found).getCount());
    }

    @Test
    public void emptyAndFailedPagesShowTheirStatesAndRetry() throws Exception {
        // Keeps the signed-in token so it can be put back after the failure is forced.
        String st = SPUtil.getSt(RuntimeEnvironment.getApplication());
        // With the token set to "expired", the first page fails and the empty page shows its
        // refresh button.
        SPUtil.setSt(RuntimeEnvironment.getApplication(), "expired");
        SwitchShopActivity activity = Robolectric.setupActivity(SwitchShopActivity.class);
        ListView list = list(activity, R.id.lv_switch_shop);
        TestBackend.waitFor(() -> shown(list, R.id.refresh_btn));
        // The token goes back before the retry, so the refresh loads the normal 20 shops.
        SPUtil.setSt(RuntimeEnvironment.getApplication(), st);
        list.getEmptyView().findViewById(R.id.refresh_btn).performClick();
        TestBackend.waitFor(() -> shops(list).getCount() == 20);
        activity.findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());

        SearchShopActivity search = Robolectric.setupActivity(SearchShopActivity.class);
        ListView found = list(search, R.id.lv_search_shop);
        EditText input = (EditText) search.findViewById(R.id.et_seach_shop);
        // A name that matches no shop gives the empty page with its message view.
        input.setText("没有这家店");
        TestBackend.waitFor(() -> shown(found, R.id.empty_content));
        TextView empty = (TextView) found.getEmptyView().findViewById(R.id.empty_content);
        assertEquals("暂无店铺", empty.getText().toString());
        input.setText("店");
        // search.page reaching 2 marks the first page of this search as loaded.
        TestBackend.waitFor(() -> search.page == 2);
        // The footer count is taken after one full search, so the next search can be compared with
        // it.
        int footers = found.getFooterViewsCount();
        input.setText("）");
        // A second search must reset paging and leave the footer count unchanged, so no footer is
        // added again for each search.
        TestBackend.waitFor(() -> search.page == 2);
        assertEquals(footers, found.getFooterViewsCount());
        input.setText("悦美");
        TestBackend.waitFor(() -> shops(found).getCount() == 5);
        // Clearing the text empties the adapter at once, with no wait for the network, and the
        // empty message shows again.
        input.setText("");
        assertEquals(0, shops(found).getCount());
        assertTrue(empty.isShown());
        search.findViewById(R.id.tv_search_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
