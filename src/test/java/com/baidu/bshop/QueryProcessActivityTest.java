/*
 * Tests QueryProcessActivity, whose per-tab pull-to-refresh views sit in mPtrs and whose loaded
 * loans sit in mInfos. The @Config qualifier makes the screen tall enough that a whole tab is laid
 * out. The static helpers text, row and reasons are shared with QueryProcessActivity1Test. The
 * tests cover both tabs loading, the refused loan's reasons, the detail page, an answer for a tab
 * left behind not reaching the chosen tab, and search by name from the refused tab.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.utils.UrlConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The native progress screen against the backend stand-in: its refused and all tabs, a refused
 * loan's reasons, the search and a loan's detail. The screen is tall enough for a whole tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class QueryProcessActivityTest {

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

    static String text(View view, int id) {
        // A missing id gives a NullPointerException; a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of the list's index-th loan, under the pull header. */
    static View row(ListView list, int index) {
        // getChildAt indexes only on-screen children, and child 0 is adapter position
        // getFirstVisiblePosition. The +1 skips the pull header. For example, index 2 with first
        // visible 0 is child 3; if the list had scrolled by one, it is child 2. Rows that are not
        // laid out give null.
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    /** The reasons dialog's text, after the row's status was tapped. */
    static String reasons() throws InterruptedException {
        // The dialog can appear only after a server round trip, so the test waits until the latest
        // dialog has its content view.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    /** Each list's rows and footer are its own. */
    private static void assertOwnViews(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row view reused in the other tab's list would report that list as its parent.
            assertSame(list, list.getChildAt(i).getParent());
        }
    }

    @Test
    public void tabsListRefusedAndAllLoansWithReasonsAndDetails() throws Exception {
        QueryProcessActivity activity = Robolectric.buildActivity(QueryProcessActivity.class).setup().get();
        ListView refused = ((PullToRefreshListView) activity.mPtrs.get(0)).getRefreshableView();
        ListView all = ((PullToRefreshListView) activity.mPtrs.get(1)).getRefreshableView();
        // mInfos[0].list stays null until the refused tab's answer arrives.
        TestBackend.waitFor(() -> activity.mInfos[0].list != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The refused tab holds one loan.
        assertEquals(1, activity.mInfos[0].list.size());
        assertEquals("李华", text(row(refused, 0), R.id.process_name));
        row(refused, 0).findViewById(R.id.process_ll).performClick();
        assertEquals("征信记录不良\n收入证明不足", reasons());

        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        TestBackend.waitFor(() -> activity.mInfos[1].list != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The all tab holds six loans.
        assertEquals(6, activity.mInfos[1].list.size());
        assertEquals("审核中", text(row(all, 2), R.id.process_status));
        assertOwnViews(refused);
        assertOwnViews(all);

        // Adapter position 4 is loan 3 plus the pull header, so the 4 and the row must agree.
        all.performItemClick(row(all, 3), 4, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryProcessDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("B304", intent.getStringExtra("bid"));
        assertEquals(304, intent.getIntExtra("loanId", 0));
        // The intent is replayed into the detail screen, which loads its own data; a filled phone
        // field marks that the load has finished.
        View detail = Robolectric.buildActivity(QueryProcessDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        TestBackend.waitFor(() -> text(detail, R.id.tv_phone).length() > 0);
        assertEquals("赵敏", text(detail, R.id.tv_name));
        assertEquals("已放款", text(detail, R.id.tv_status));
    }

    @Test
    public void anAnswerForTheTabLeftStaysOutOfTheChosenTab() throws Exception {
        // One hold is made before the activity starts and one after, and they are released in that
        // order. This lets the refused tab's answer arrive after the all tab has been chosen.
        Lists.Held refused = new Lists.Held(UrlConfig.GETLOANLIST);
        QueryProcessActivity activity = Robolectric.buildActivity(QueryProcessActivity.class).setup().get();
        Lists.Held all = new Lists.Held(UrlConfig.GETLOANLIST);
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        refused.release();
        // The late refused-tab answer must leave the all tab's list unset.
        assertNull(activity.mInfos[1].list);
        all.release();
        assertEquals(6, activity.mInfos[1].list.size());
    }

    @Test
    public void searchFindsTheTabsLoansByName() throws Exception {
        QueryProcessActivity activity = Robolectric.buildActivity(QueryProcessActivity.class).setup().get();
        // The search button is only visible once the tab has loaded.
        TestBackend.waitFor(() -> activity.mSearchButton.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.search_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Type 1 is the refused tab's search.
        assertEquals(1, intent.getIntExtra("type", -1));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText box = (EditText) search.findViewById(R.id.et_search);
        assertEquals("搜索学员姓名", box.getHint().toString());
        box.setText("李");
        // The IME search action starts the search, as the keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        TestBackend.waitFor(() -> results.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the refused tab's search: 李华 only
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getChildAt(0);
        assertEquals("李华", text(row, R.id.process_name));
        row.findViewById(R.id.process_ll).performClick();
        assertEquals("征信记录不良\n收入证明不足", reasons());
        // The search list has no header, so position 0 is the first result.
        results.performItemClick(row, 0, 0);
        assertEquals("B302", shadowOf(search).getNextStartedActivity().getStringExtra("bid"));
    }
}
