/*
 * Tests of the message inbox and the detail screens it opens, run against a backend server started
 * per test with the demo account signed in. They read the activity's package-visible state
 * directly: mAdapter, mInfoList, mTotal, mCurrentPage, isRefreshing and mFootview. Loading and
 * refreshing are driven by hand. scrollToEnd calls a scroll listener as if the last row were in
 * view, and pull dispatches a downward touch drag. Lists.Held objects are built for a request URL
 * and released later, which orders a server reply against other steps. icon pauses and resumes the
 * screen so rows are rebuilt before their icon is read.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.bean.MessageListInfo;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.CustomWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.BackendServer;

/** The inbox against the backend stand-in: its pages, and the gold and order messages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    /**
     * Started before each test and stopped after it. The retry test stops and replaces it partway
     * through.
     */
    private BackendServer mServer;
    /**
     * Kept so icon can pause and resume the screen.
     */
    private ActivityController<MessageListActivity> mController;
    private MessageListActivity mActivity;
    /**
     * The ListView inside the pull-to-refresh wrapper, which is where rows, footers and item
     * clicks live.
     */
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        // Every inbox request in these tests runs under the demo account.
        TestBackend.signIn("demo", "Demo1234");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void openInbox() throws InterruptedException {
        mController = Robolectric.buildActivity(MessageListActivity.class).setup();
        mActivity = mController.get();
        mList = ((PullToRefreshListView) mActivity.findViewById(R.id.message_lv)).getRefreshableView();
        // Returns only after the first page has reached the adapter.
        TestBackend.waitFor(() -> mActivity.mAdapter.getCount() > 0);
    }

    /** Scrolling stops with the list's last row in view. */
    static void scrollToEnd(AbsListView list, AbsListView.OnScrollListener listener) {
        // The listener is told that rows 0 to count-1 are visible out of count, so the last row is
        // in view.
        int count = list.getAdapter().getCount();
        listener.onScroll(list, 0, count, count);
        // The listener reacts when scrolling settles, so the idle state has to follow the onScroll
        // call.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The finger pulls the list down from its top and lets go. */
    static void pull(View view) {
        // All event times are offsets from one start time, so the gesture looks continuous.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // It moves in 20 px steps from y=120 to y=800, which makes 35 moves and a 700 px pull.
        for (int y = 120; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting the finger at y=800 releases the pull.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        // One second of main-looper time lets the posted work after the release run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private MessageListInfo.MessageInfo message(int index) {
        // mInfoList entries are cast to MessageInfo; an entry of another type would throw a
        // ClassCastException.
        return (MessageListInfo.MessageInfo) mActivity.mInfoList.get(index);
    }

    /** The index of the first row of the given type. */
    private int first(String type) {
        // The loop has no bound: with no row of that type, it ends with an exception from
        // mInfoList.get.
        int i = 0;
        while (!message(i).type.equals(type)) {
            i++;
        }
        return i;
    }

    /** The icon of the row at index, after the screen is shown again. */
    private int icon(int index) {
        // Pausing and resuming has the screen show its rows again; the idle then runs what that
        // posted.
        mController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // List positions run one ahead of mInfoList indexes, which is why clicks here also use
        // index + 1. Subtracting the first visible position turns that into a child index. The row
        // must be on screen, or getChildAt returns null.
        View row = mList.getChildAt(index + 1 - mList.getFirstVisiblePosition());
        // Compares by the resource id the drawable was created from, not by pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_listicon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theInboxLoadsMoreAtTheEndAndStartsAgainOnPull() throws Exception {
        openInbox();
        // 11 rows: one for the gold messages, one for the coupons, and the 9 order messages
        assertEquals(10, mActivity.mAdapter.getCount());
        // The server reports 11 messages in total, one more than the first page holds.
        assertEquals(11, mActivity.mTotal);
        PullToRefreshListView ptr = (PullToRefreshListView) mActivity.findViewById(R.id.message_lv);
        // Asks for page two.
        scrollToEnd(mList, ptr);
        // Page two adds the last message.
        TestBackend.waitFor(() -> mActivity.mAdapter.getCount() == 11);
        assertEquals("成交通知", message(10).title);
        // all loaded: the loading footer is gone, and scrolling asks for nothing more
        assertEquals(1, mList.getFooterViewsCount());
        scrollToEnd(mList, ptr);
        // With every message loaded, reaching the end again starts no request.
        assertFalse(mActivity.isRefreshing);

        // A pull starts again from page one.
        pull(ptr);
        TestBackend.waitFor(() -> mActivity.mAdapter.getCount() == 10);
        // The loading footer is back, since a page one of 10 out of 11 leaves more to load.
        assertEquals(2, mList.getFooterViewsCount());
        // After the pull reloads page one, mCurrentPage is 2.
        assertEquals(2, mActivity.mCurrentPage);
    }

    @Test
    public void aPageTwoMessageReadAfterAPullAndATapOnTheLoadingRowBreakNothing() throws Exception {
        openInbox();
        PullToRefreshListView ptr = (PullToRefreshListView) mActivity.findViewById(R.id.message_lv);
        scrollToEnd(mList, ptr);
        TestBackend.waitFor(() -> mActivity.mAdapter.getCount() == 11);
        // Holds back the mark-read reply until it is released below.
        Lists.Held read = new Lists.Held(UrlConfig.MOD_MSG_STATUS);
        // Position 11 is mInfoList index 10, the message that came with page two.
        mList.performItemClick(null, 11, 0);
        // The pull replaces the list while the mark-read reply is still held.
        pull(ptr);
        TestBackend.waitFor(() -> mActivity.mAdapter.getCount() == 10);
        // the message is marked read after the pull; then the inbox shows again
        read.release();
        mController.pause().resume();

        // Holds page two, so the loading row stays under the list.
        Lists.Held page2 = new Lists.Held(UrlConfig.MSG_LIST);
        scrollToEnd(mList, ptr);
        // Scrolls by half a screen at a time, at most 10 times, until the last position, the
        // loading row, is visible.
        for (int i = 0; i < 10 && mList.getLastVisiblePosition() < mList.getCount() - 1; i++) {
            mList.scrollListBy(mList.getHeight() / 2);
        }
        // Clears earlier starts, so the null check below sees only what the tap started.
        shadowOf(mActivity).clearNextStartedActivities();
        // a tap on the loading row under the list opens nothing
        Lists.tap(mList, mActivity.mFootview);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // Lets page two arrive; the inbox must then hold all 11 again.
        page2.release();
        TestBackend.waitFor(() -> mActivity.mAdapter.getCount() == 11);
    }

    @Test
    public void aGoldMessageOpensItsGroupsByDatePageByPageAndShowsRead() throws Exception {
        openInbox();
        // Type "2" marks gold messages.
        int gold = first("2");
        // A status of "0" means unread.
        assertEquals("0", message(gold).status);
        assertEquals(R.drawable.icon_list_process_noread, icon(gold));
        // The gold row is at position gold + 1 because of the one-row offset.
        mList.performItemClick(null, gold + 1, 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is told the message type.
        assertEquals("2", intent.getStringExtra("type"));
        // Opening the message marks it read on the server and in mInfoList.
        TestBackend.waitFor(() -> message(gold).status.equals("1"));

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> detail.mAdapter.getGroupCount() > 0);
        // 12 gold messages on 3 days, 10 a page: today 2, two days ago 2, six days ago 6 of 8
        assertEquals(3, detail.mAdapter.getGroupCount());
        assertEquals(6, detail.mAdapter.getChildrenCount(2));
        ExpandableListView groups = (ExpandableListView) detail.findViewById(R.id.elv_detail);
        // The last group is expanded as shown.
        assertTrue(groups.isGroupExpanded(2));
        // The ExpandableListView's own scroll listener is taken from a private field so that
        // scrollToEnd can drive it.
        scrollToEnd(groups, ReflectionHelpers.getField(groups, "mOnScrollListener"));
        // the second page's first day is the last one shown: its messages join that group
        TestBackend.waitFor(() -> detail.mAdapter.getChildrenCount(2) == 8);
        // The two more messages from six days ago join the existing group rather than forming a
        // new one, so there are still three groups.
        assertEquals(3, detail.mAdapter.getGroupCount());
        // No footer means nothing more is loaded.
        assertEquals(0, groups.getFooterViewsCount());
        // The first child of the first group, which is today's group.
        View child = detail.mAdapter.getChildView(0, 0, false, null, groups);
        assertEquals("+20", ((TextView) child.findViewById(R.id.tv_gold)).getText().toString());

        // The read icon replaces the unread one once the inbox shows again.
        assertEquals(R.drawable.icon_list_process_read, icon(gold));
    }

    @Test
    public void anOrderMessageOpensItsOrderPageAndShowsRead() throws Exception {
        openInbox();
        // Type "4" marks order messages.
        int order = first("4");
        assertEquals(R.drawable.icon_list_deals_noread, icon(order));
        mList.performItemClick(null, order + 1, 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(QueryProcessActivity2.class.getName(), intent.getComponent().getClassName());
        // The expected URL is built from the message's bid and loanId extras.
        String url = UrlConfig.BASE_URL + "orderdetail?bid=" + message(order).extra.bid + "&loanId=" + message(order).extra.loanId;
        assertEquals(url, intent.getStringExtra("url"));
        TestBackend.waitFor(() -> message(order).status.equals("1"));

        QueryProcessActivity2 page = Robolectric.buildActivity(QueryProcessActivity2.class, intent).setup().get();
        // The order page loads that same URL into its web view.
        assertEquals(url, shadowOf((CustomWebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(R.drawable.icon_list_deals_read, icon(order));
    }

    @Test
    public void aDetailWhoseFirstPageFailsShowsTheRetryPage() throws Exception {
        // With the server stopped, the detail's first page request fails.
        mServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("type", "3");
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // Waits until the empty page has its refresh button, which shows that the failure was
        // handled.
        TestBackend.waitFor(() -> detail.mEmptyPage.findViewById(R.id.refresh_btn) != null);
        assertTrue(detail.mEmptyPage.findViewById(R.id.refresh_btn).isShown());

        // A new server with a new sign-in, so the retry can succeed.
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
        detail.findViewById(R.id.refresh_btn).performClick();
        TestBackend.waitFor(() -> detail.mAdapter.getGroupCount() > 0);
        // After a successful load the empty page is hidden and the groups are shown.
        assertEquals(View.GONE, detail.mEmptyPage.getVisibility());
        assertTrue(detail.findViewById(R.id.elv_detail).isShown());
    }
}
