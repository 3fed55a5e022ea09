/*
 * Exercises the course library's paged list for three accounts. Demo has 12 courses over two
 * pages, opener has no courses, and guest has no bound brand. The helpers drive the
 * PullToRefreshListView with real scrolling and touch events, and rows() counts only the wrapped
 * adapter's items. Header and footer views therefore never affect the counts. The tests cover the
 * end-of-list load, pull-to-refresh back to page one, an inert loading row, row and search taps,
 * the back button, and the empty and network-error pages.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.bean.CourseInfo;
import com.baidu.bshop.utils.UrlConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/** The course library, opened as the home page's baidubshop://course link opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseLibListActivityTest {

    private BackendServer mServer;
    private CourseLibListActivity mActivity;
    private PullToRefreshListView mPullList;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void open() {
        Application app = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(CourseLibListActivity.class, new Intent(app, CourseLibListActivity.class)).setup().get();
        mPullList = (PullToRefreshListView) mActivity.findViewById(R.id.course_prlv);
        // The refreshable view is the inner ListView that holds the course rows, the pull header
        // and the loading footer.
        mList = mPullList.getRefreshableView();
    }

    private int rows() {
        // Unwrapping drops the header and footer, so 10 means exactly one page of courses.
        return ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter().getCount();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and lets it come to rest there. */
    private void scrollToEnd() {
        // The list scrolls by half its height until its last item shows. The cap of 10 tries stops
        // the loop if the end is never reached.
        for (int i = 0; i < 10 && mList.getLastVisiblePosition() < mList.getCount() - 1; i++) {
            mList.scrollListBy(mList.getHeight() / 2);
        }
        // scrollListBy reports no idle state. The library's end-of-list check runs from
        // SCROLL_STATE_IDLE, so the state is sent by hand.
        mPullList.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Drags the list down from its top far enough to refresh, and lets go. */
    private void pullDown() {
        long down = SystemClock.uptimeMillis();
        float x = mPullList.getWidth() / 2f;
        // The drag starts at y=10 and passes 30 and 60 to reach 400, about 390 px below the start,
        // then lifts at 400. The events are 20 ms apart.
        float[] ys = {10, 30, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            mPullList.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, actions[i], x, ys[i], 0));
        }
        // One second of looper time lets the release animation and the posted refresh start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsPageOneLoadsTheNextAtTheEndAndRefreshesFromPageOne() throws Exception {
        TestBackend.signIn("demo", "Demo1234");
        open();
        TestBackend.waitFor(() -> rows() == 10);
        assertEquals("课程库", text(R.id.title));
        assertEquals("搜索课程名称", text(R.id.course_search_tv));
        scrollToEnd();
        TestBackend.waitFor(() -> rows() == 12);
        // On the list's own adapter, item 12 sits after the header at 0, so it is the 12th course,
        // the last one on page two.
        assertEquals("商务英语口语班", ((CourseInfo) mList.getAdapter().getItem(12)).mTitle);

        pullDown();
        TestBackend.waitFor(() -> rows() == 10);
        // From here until release, page two's GET_COURSE_LIST request is held. The loading row
        // therefore stays in place while it is tapped.
        Lists.Held page2 = new Lists.Held(UrlConfig.GET_COURSE_LIST);
        scrollToEnd();
        // Earlier started activities are cleared so the null check below sees only what the footer
        // tap starts.
        shadowOf(mActivity).clearNextStartedActivities();
        // a tap on the loading row under the list opens nothing
        Lists.tap(mList, mActivity.mFootView);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        page2.release();
        TestBackend.waitFor(() -> rows() == 12);
    }

    @Test
    public void aRowOpensItsDetailTheSearchBoxTheCourseSearchAndBackCloses() throws Exception {
        TestBackend.signIn("demo", "Demo1234");
        open();
        TestBackend.waitFor(() -> rows() == 10);
        // Position 2 is the second course, C1002, because the header takes position 0.
        mList.performItemClick(null, 2, 2);
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C1002", detail.getStringExtra(CourseDetailActivity.COURSE_ID_KEY));

        mActivity.findViewById(R.id.course_search_btn).performClick();
        Intent search = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("搜索课程名称", search.getStringExtra("hint"));
        // Adapter extra 1 is what the search screen receives for a course search.
        assertEquals(1, search.getIntExtra("adapter", 0));

        mActivity.findViewById(R.id.left_btn).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aShopWithoutCoursesOrWithoutShopShowsItsEmptyPage() throws Exception {
        TestBackend.signIn("opener", "Opener1234");
        open();
        // The empty page's text view exists only once that page is shown, so the test waits for it
        // to appear.
        TestBackend.waitFor(() -> mActivity.findViewById(R.id.empty_content) != null);
        assertEquals("暂无课程", text(R.id.empty_content));
        assertEquals(View.GONE, mActivity.findViewById(R.id.course_search_btn).getVisibility());

        // The server answers 3014 for an account that no shop (brand) is bound to.
        TestBackend.signIn("guest", "Guest1234");
        // A new activity is opened so the guest session makes its own request.
        open();
        TestBackend.waitFor(() -> mActivity.findViewById(R.id.empty_content) != null);
        assertEquals("您的账号尚未关联品牌，暂无课程", text(R.id.empty_content));
    }

    @Test
    public void aNetworkProblemOffersARetryThatLoadsTheList() throws Exception {
        TestBackend.signIn("demo", "Demo1234");
        // The server can't be reached: the setting names a port that nothing listens on.
        TestBackend.pointAt("http://127.0.0.1:9/");
        open();
        // The refresh button exists only on the error page, where the search button is hidden. A
        // successful retry shows the search button again.
        TestBackend.waitFor(() -> mActivity.findViewById(R.id.refresh_btn) != null);
        assertEquals(View.GONE, mActivity.findViewById(R.id.course_search_btn).getVisibility());

        TestBackend.pointAt(mServer.url());
        mActivity.findViewById(R.id.refresh_btn).performClick();
        TestBackend.waitFor(() -> rows() == 10);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.course_search_btn).getVisibility());
    }
}
