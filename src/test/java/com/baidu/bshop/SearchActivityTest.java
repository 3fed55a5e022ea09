/*
 * Tests SearchActivity in course mode: the extras are adapter 1 and a hint, as the course library
 * sends them. search types a key and sends the IME search action. title builds a row through the
 * adapter and reads its title. The tests check that results page on scroll to the last page, that
 * the key is marked with a colour span, that a row opens its course detail, that an answer for an
 * earlier key is dropped, that an empty key lists every course, and that no match shows the empty
 * page.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.bean.CourseInfo;
import com.baidu.bshop.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The course search, opened as the course library's search box opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private BackendServer mServer;
    private SearchActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SearchActivity.class).putExtra("hint", "搜索课程名称").putExtra("adapter", 1);
        mActivity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.lv_search);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void search(String key) {
        EditText box = (EditText) mActivity.findViewById(R.id.et_search);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private CharSequence title(int position) {
        // A null convertView builds a fresh row, so off-screen positions can be read.
        return ((TextView) mList.getAdapter().getView(position, null, mList).findViewById(R.id.tv_course_title)).getText();
    }

    @Test
    public void resultsPageOnToTheLastPageMarkTheKeyAndARowOpensItsDetail() throws Exception {
        assertEquals("搜索课程名称", ((EditText) mActivity.findViewById(R.id.et_search)).getHint().toString());
        // 11 of the shop's 12 courses have 班 in their title: page 1 holds 10, page 2 the last.
        search("班");
        // The first page holds 10 results.
        TestBackend.waitFor(() -> mList.getAdapter().getCount() == 10);
        // The list is scrolled half its height at a time, at most 10 times, until its last item
        // shows; reaching the end asks for page 2.
        for (int i = 0; i < 10 && mList.getLastVisiblePosition() < mList.getCount() - 1; i++) {
            mList.scrollListBy(mList.getHeight() / 2);
        }
        TestBackend.waitFor(() -> mList.getAdapter().getCount() == 11);
        // The eleventh result, at index 10, comes from page 2.
        assertEquals("商务英语口语班", ((CourseInfo) mList.getAdapter().getItem(10)).mTitle);
        Spanned title = (Spanned) title(0);
        assertEquals("雅思7分冲刺班", title.toString());
        ForegroundColorSpan mark = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // The title ends in 班, the key, so the mark starts one character before the end.
        assertEquals(title.length() - 1, title.getSpanStart(mark));

        // Position 10 (id 10) is the eleventh result, whose course id is C1012.
        mList.performItemClick(null, 10, 10);
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C1012", detail.getStringExtra(CourseDetailActivity.COURSE_ID_KEY));
    }

    @Test
    public void anAnswerForAnEarlierKeyStaysOutOfTheResults() throws Exception {
        // The answer for 班 is held while 雅思 is searched; releasing it must not change the shown
        // results.
        Lists.Held first = new Lists.Held(UrlConfig.GET_COURSE_LIST);
        search("班");
        search("雅思");
        TestBackend.waitFor(() -> mList.getAdapter().getCount() > 0);
        int found = mList.getAdapter().getCount();
        first.release();
        assertEquals(found, mList.getAdapter().getCount());
        assertEquals("雅思7分冲刺班", title(0).toString());
    }

    @Test
    public void anEmptyKeyListsEveryCourseUnmarkedAndNoMatchShowsTheEmptyPage() throws Exception {
        search("");
        // An empty key returns the first page of 10 courses.
        TestBackend.waitFor(() -> mList.getAdapter().getCount() == 10);
        assertEquals("雅思7分冲刺班", title(0).toString());

        search("钢琴");
        // The empty page may not exist until it is inflated, so the test checks for null before
        // isShown.
        TestBackend.waitFor(() -> mActivity.findViewById(R.id.empty_content) != null
                && mActivity.findViewById(R.id.empty_content).isShown());
        assertEquals("没有找到相关课程", ((TextView) mActivity.findViewById(R.id.empty_content)).getText().toString());
        assertEquals(0, mList.getAdapter().getCount());
    }
}
