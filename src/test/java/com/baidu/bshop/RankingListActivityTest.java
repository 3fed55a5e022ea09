/*
 * Tests RankingListActivity, which has a month RankingFragment at index 0 and a season one at
 * index 1 in a ViewPager. myPoints waits for a page's own points text, which marks that its
 * ranking has arrived. row reads a ranked row through the adapter. The tests check that the
 * buttons and paging switch both the page and the underline, that season points are at least the
 * month's, that a failed load shows a retry button which works once the server is back, and that
 * an account without a shop sees ranking_no_login.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.fragment.RankingFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The points ranking of the month and of the season against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {

    private BackendServer mServer;
    private RankingListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The page's own points, once its ranking has come. */
    private String myPoints(RankingFragment page) throws InterruptedException {
        // The own-points field stays empty until the page's ranking has loaded.
        TestBackend.waitFor(() -> text(page.getView(), R.id.rank_value_in_month).length() > 0);
        return text(page.getView(), R.id.rank_value_in_month);
    }

    /** Name and points of the ranked row (1 = first). */
    private static String row(RankingFragment page, int rank) {
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.ranking_list_view)).getRefreshableView();
        // rows start after the pull header and the own rank
        View row = list.getAdapter().getView(rank + 1, null, list);
        return text(row, R.id.rank_name) + " " + text(row, R.id.rank_integral);
    }

    @Test
    public void monthAndSeasonRanksSwitchByTheButtonsAndByPaging() throws Exception {
        mActivity = Robolectric.buildActivity(RankingListActivity.class).setup().get();
        RankingFragment month = mActivity.mFragments[0];
        String monthPoints = myPoints(month);
        assertEquals("张店长", text(month.getView(), R.id.rank_user));
        assertEquals("第1名", text(month.getView(), R.id.rank_top));
        // The demo user ranks first, so row 1 must show the same points as the own-rank header.
        assertEquals("张店长 " + monthPoints, row(month, 1));
        assertTrue(row(month, 2).startsWith("李顾问 "));

        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.view_pager);
        mActivity.findViewById(R.id.btn_season).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The underline follows the chosen page.
        assertEquals(View.VISIBLE, mActivity.mSeasonLine.getVisibility());
        assertEquals(View.INVISIBLE, mActivity.mMonthLine.getVisibility());
        RankingFragment season = mActivity.mFragments[1];
        String seasonPoints = myPoints(season);
        assertEquals("张店长 " + seasonPoints, row(season, 1));
        // the season holds the month
        assertTrue(Integer.parseInt(seasonPoints) >= Integer.parseInt(monthPoints));

        // Paging directly, without the buttons, must move the underlines as well.
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, mActivity.mMonthLine.getVisibility());
        assertEquals(View.INVISIBLE, mActivity.mSeasonLine.getVisibility());

        mActivity.findViewById(R.id.left_btn).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void retryAfterAFailedLoadShowsTheRanks() throws Exception {
        // Stopping the server before the activity starts makes the first load fail.
        mServer.stop();
        mActivity = Robolectric.buildActivity(RankingListActivity.class).setup().get();
        RankingFragment month = mActivity.mFragments[0];
        TestBackend.waitFor(() -> month.getView().findViewById(R.id.refresh_btn) != null);
        View retry = month.getView().findViewById(R.id.refresh_btn);
        assertTrue(retry.isShown());

        // A new server is started and signed in to again before retrying.
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
        retry.performClick();
        // After the retry, rank 1 must show the same points as the own-rank header.
        assertEquals("张店长 " + myPoints(month), row(month, 1));
    }

    @Test
    public void anAccountWithoutShopIsToldSo() throws Exception {
        // The guest sign-in follows setUp's demo sign-in.
        TestBackend.signIn("guest", "Guest1234");
        mActivity = Robolectric.buildActivity(RankingListActivity.class).setup().get();
        View page = mActivity.mFragments[0].getView();
        // The empty-content view exists only once the answer has been handled.
        TestBackend.waitFor(() -> page.findViewById(R.id.empty_content) != null);
        assertEquals(mActivity.getString(R.string.ranking_no_login), text(page, R.id.empty_content));
    }
}
