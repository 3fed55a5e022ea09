/*
 * Opens a course's detail screen the way the course library does: an Intent carrying the course
 * id, with the demo account signed in against a fresh server. The tests wait on the periods list's
 * visibility. It becomes VISIBLE after a successful load and GONE after a failed one. The first
 * test checks the header fields, QR bitmap and plan rows, the periods screen a row opens, and the
 * back button. The second shows that the retry button reloads once the address points back at the
 * server.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.bean.CoursePeriodsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** A course's detail, opened as a row of the course library opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    private BackendServer mServer;
    private CourseDetailActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The argument is the course id itself, for example "C1001", passed under COURSE_ID_KEY.
     */
    private void open(String invite) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CourseDetailActivity.class).putExtra(CourseDetailActivity.COURSE_ID_KEY, invite);
        mActivity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.periods_list_lv);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCourseItsQrCodeAndPeriodsAndAPeriodOpensItsSchedule() throws Exception {
        open("C1001");
        // The list is shown only once the course has loaded, so the text checks below run on
        // loaded data.
        TestBackend.waitFor(() -> mList.getVisibility() == View.VISIBLE);
        assertEquals("课程详情", text(R.id.title));
        assertEquals("雅思7分冲刺班", text(R.id.course_title_tv));
        assertEquals("贷款顾问 李老师", text(R.id.course_teacher_tv));
        // The school line reads as the brand name followed by the branch in parentheses.
        assertEquals("北辰教育(北辰教育（中关村店）)", text(R.id.course_school_tv));
        assertEquals("19200元", text(R.id.course_loan_yuan_tv));
        assertEquals("80%", text(R.id.course_loan_ratio_tv));
        // The server's QR image is 300 px square.
        ImageView qr = (ImageView) mActivity.findViewById(R.id.qr_code_iv);
        assertEquals(300, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.periods_msg_layout).getVisibility());

        // Below the header: one row a plan, 6 and 12 months.
        assertEquals(2, mList.getAdapter().getCount() - mList.getHeaderViewsCount() - mList.getFooterViewsCount());
        // Adapter position 2 is the second plan row, the 12-month one, because position 0 is the
        // header.
        View row = mList.getAdapter().getView(2, null, mList);
        assertEquals("12期", ((TextView) row.findViewById(R.id.periods)).getText().toString());
        // The tap goes to the row's item_view_line view, not to the list's item click.
        row.findViewById(R.id.item_view_line).performClick();
        Intent periods = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PeriodsDetailsActivity.class.getName(), periods.getComponent().getClassName());
        CoursePeriodsInfo info = (CoursePeriodsInfo) periods.getSerializableExtra(PeriodsDetailsActivity.PERIODS_INFO);
        // Position 1 is the 12-month plan's index among the two plans, counted from 0: adapter
        // position 2 minus the one header.
        assertEquals(1, info.position);
        assertEquals(2, info.periodsList.size());

        // The title bar's left button finishes the activity.
        mActivity.findViewById(R.id.left_btn).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aNetworkProblemOffersARetryThatLoadsTheCourse() throws Exception {
        // The server can't be reached: the setting names a port that nothing listens on.
        TestBackend.pointAt("http://127.0.0.1:9/");
        // With the server unreachable, the load fails and the list ends up GONE.
        open("C1001");
        TestBackend.waitFor(() -> mList.getVisibility() == View.GONE);

        // Pointing back at the live server and tapping refresh reloads in the same activity, with
        // no reopen.
        TestBackend.pointAt(mServer.url());
        mActivity.findViewById(R.id.refresh_btn).performClick();
        TestBackend.waitFor(() -> mList.getVisibility() == View.VISIBLE);
        assertEquals("雅思7分冲刺班", text(R.id.course_title_tv));
    }
}
