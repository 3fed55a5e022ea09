/*
 * Tests of the instalment schedule screen and the centring strip that picks a period. The first
 * test opens the course detail for C1003 against a backend server started per test, taps a plan
 * row to start PeriodsDetailsActivity, and checks the schedule before and after choosing 24 months
 * from the strip. The second test builds the strip on a plain activity and gives it items only
 * after its first layout, then checks that the chosen item is centred.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.adapter.SelectPeriodsAdapter;
import com.baidu.bshop.widget.HorizontalScrollCenterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

/** A course's instalment plans, opened as a period row of the course detail opens it. */
@RunWith(RobolectricTestRunner.class)
public class PeriodsDetailsActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        // The course request runs under the demo account.
        TestBackend.signIn("demo", "Demo1234");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAnotherPeriodShowsItsSchedule() throws Exception {
        // The course C1003 lends 11520 yuan over 6, 12 or 24 months; its first plan is tapped.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CourseDetailActivity.class).putExtra(CourseDetailActivity.COURSE_ID_KEY, "C1003");
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        ListView plans = (ListView) detail.findViewById(R.id.periods_list_lv);
        // The plans list becomes visible once the course has loaded.
        TestBackend.waitFor(() -> plans.getVisibility() == View.VISIBLE);
        // getView builds a row for position 1. Clicking its item_view_line starts the schedule
        // screen with that plan.
        plans.getAdapter().getView(1, null, plans).findViewById(R.id.item_view_line).performClick();

        PeriodsDetailsActivity activity = Robolectric.buildActivity(PeriodsDetailsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // 100 ms of main-looper time runs the work the screen posted while it was set up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView schedule = (ListView) activity.findViewById(R.id.periods_detail_listview);
        assertEquals("11520", ((TextView) activity.findViewById(R.id.details_money)).getText().toString());
        assertEquals("6", ((TextView) activity.findViewById(R.id.currentperiods)).getText().toString());
        // One row per month plus a total row: 7 for 6 months.
        assertEquals(6 + 1, schedule.getAdapter().getCount());

        // The gallery's first child holds the period items.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gallery)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Children without tv_select_periods get a null here and are skipped.
            TextView item = (TextView) strip.getChildAt(i).findViewById(R.id.tv_select_periods);
            if (item != null && item.getText().toString().equals("24")) {
                strip.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("24", ((TextView) activity.findViewById(R.id.currentperiods)).getText().toString());
        // 24 months give 25 rows.
        assertEquals(24 + 1, schedule.getAdapter().getCount());
        View first = schedule.getAdapter().getView(0, null, schedule);
        // Principal per month is 11520 / 24 = 480.00.
        assertEquals("480.00", text(first, R.id.principal_tv));
        // The monthly fee is 57.60, which is 0.5% of 11520.
        assertEquals("57.60", text(first, R.id.fee_tv));
        View total = schedule.getAdapter().getView(24, null, schedule);
        // The total row, position 24, sums the months: 480.00 x 24 = 11520.00.
        assertEquals("11520.00", text(total, R.id.principal_tv));
        // Fees total 57.60 x 24 = 1382.40.
        assertEquals("1382.40", text(total, R.id.fee_tv));
    }

    @Test
    public void periodsThatArriveAfterTheStripIsShownAreCentredToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalScrollCenterView strip = new HorizontalScrollCenterView(activity);
        // The strip is attached and laid out before it has an adapter, so its items arrive after
        // its first layout.
        activity.setContentView(strip);
        shadowOf(Looper.getMainLooper()).idle();
        SelectPeriodsAdapter periods = new SelectPeriodsAdapter(activity, Arrays.asList("6", "12", "24"));
        strip.setAdapter(periods);
        // Lets the strip lay out the newly added items.
        shadowOf(Looper.getMainLooper()).idle();
        strip.setCurrentPosition(2);
        View chosen = periods.getViewByPosition(2);
        // The chosen item's centre, measured against the scrolled view, must sit at half the
        // strip's width.
        assertEquals(strip.getWidth() / 2, chosen.getLeft() + chosen.getWidth() / 2 - strip.getScrollX());
    }
}
