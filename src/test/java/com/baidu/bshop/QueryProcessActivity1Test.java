/*
 * Tests QueryProcessActivity1, whose two ProcessFragment tabs (index 0 the refused loans, index 1
 * all loans) each fill a pull-to-refresh list from the backend. It reuses row, text and reasons
 * from QueryProcessActivityTest. It waits for each tab's rows, then checks the refused loan's
 * reasons dialog, the extras of the search launch, switching tabs, a row's detail launch and the
 * back button.
 */
package com.baidu.bshop;

import static com.baidu.bshop.QueryProcessActivityTest.reasons;
import static com.baidu.bshop.QueryProcessActivityTest.row;
import static com.baidu.bshop.QueryProcessActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.bshop.fragment.ProcessFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The progress screen of two ProcessFragment tabs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueryProcessActivity1Test {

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

    private static ListView list(ProcessFragment tab) {
        // getRefreshableView gives the inner ListView, whose adapter also counts the header and
        // footer views.
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_query_process)).getRefreshableView();
    }

    private static int rows(ProcessFragment tab) {
        ListView list = list(tab);
        // Only loan rows are counted. For example, one loan with one header and one footer gives
        // an adapter count of 3, and 3 - 1 - 1 = 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void tabsListRefusedAndAllLoansWithReasonsSearchAndDetails() throws Exception {
        QueryProcessActivity1 activity = Robolectric.buildActivity(QueryProcessActivity1.class).setup().get();
        ProcessFragment refused = activity.mFragments[0];
        ProcessFragment all = activity.mFragments[1];
        // getView is null until the fragment's view exists, so it is checked before the list is
        // read.
        TestBackend.waitFor(() -> refused.getView() != null && rows(refused) > 0);
        assertEquals(1, rows(refused));
        // Idling lets the list lay out its children, so row can find them by child index.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李华", text(row(list(refused), 0), R.id.process_name));
        row(list(refused), 0).findViewById(R.id.process_ll).performClick();
        assertEquals("征信记录不良\n收入证明不足", reasons());

        refused.getView().findViewById(R.id.query_process_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // These are the extras the refused tab's search button sends: adapter 2 and type 1.
        assertEquals(2, search.getIntExtra("adapter", 0));
        assertEquals(1, search.getIntExtra("type", -1));

        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        TestBackend.waitFor(() -> rows(all) > 0);
        assertEquals(6, rows(all));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the first loan, because position 0 is the pull header.
        list(all).performItemClick(row(list(all), 0), 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryProcessDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("王小明", detail.getStringExtra("name"));
        assertEquals(301, detail.getIntExtra("loanId", 0));

        // The left arrow must finish the screen.
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
