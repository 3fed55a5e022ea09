/*
 * Puts a 200 by 60 ClearEditText in a row indented by 100 pixels of padding and taps it through
 * the window's decor view at window coordinates, as a finger would. The indent makes window and
 * field x differ by 100, so the test tells whether the icon check works in the field's own
 * coordinates: a tap at field x 80 (window x 180) keeps the text, and one at 195, near the right
 * end, clears it.
 */
package com.baidu.bshop.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The clear icon at the right end of an input field. */
@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    /** A tap at x within the field, through the window as a finger gives it. */
    private static void tap(Activity activity, View field, int x) {
        int[] at = new int[2];
        // The field's top-left in the window; adding 10 to y keeps the tap inside the 60-pixel
        // height.
        field.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + 10, 0));
        // The up event follows the down at event time 50, making a short tap at one spot.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + 10, 0));
    }

    @Test
    public void inAnIndentedRowOnlyTheIconClearsTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setPadding(100, 0, 0, 0);
        LinearLayout row = new LinearLayout(activity);
        ClearEditText field = new ClearEditText(activity, null);
        row.addView(field, new LinearLayout.LayoutParams(200, 60));
        page.addView(row);
        activity.setContentView(page);
        field.setText("6222");
        // Runs the main looper's pending work, so the views are laid out before their positions
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        tap(activity, field, 80);
        assertEquals("6222", field.getText().toString());
        tap(activity, field, 195);
        assertEquals("", field.getText().toString());
    }
}
