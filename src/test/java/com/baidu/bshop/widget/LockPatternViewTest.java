/*
 * Lays a LockPatternView out at 300 by 300, so each of the 3 by 3 dots sits in a 100-pixel cell,
 * and draws strokes with touch events through the dot centres. The listener records each callback
 * in events and each finished pattern in detected, which the test checks for event order, the key
 * from patternToString, equality of equal strokes and the effect of disabling input.
 */
package com.baidu.bshop.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pattern drawn on the lock screens. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    private final List<String> events = new ArrayList<>();
    private final List<List<LockPatternView.Cell>> detected = new ArrayList<>();

    private LockPatternView newView() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override public void onPatternStart() {
                events.add("start");
            }

            @Override public void onPatternCleared() {
                events.add("cleared");
            }

            @Override public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                events.add("cell " + pattern.size());
            }

            @Override public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                events.add("detected");
                detected.add(pattern);
            }
        });
        return view;
    }

    /** Draws one stroke through the centres of the given dots (numbered 0-8 row by row). */
    private static void draw(LockPatternView view, int... dots) {
        for (int i = 0; i < dots.length; i++) {
            // Dot 5, for example, gives x = 50 + 100 * 2 = 250 and y = 50 + 100 * 1 = 150.
            float x = 50 + 100 * (dots[i] % 3);
            float y = 50 + 100 * (dots[i] / 3);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
        }
        // The lift is always at 150,150, the centre of dot 4, whatever the stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(0, dots.length, MotionEvent.ACTION_UP, 150, 150, 0));
    }

    @Test
    public void aDrawnPatternIsDetectedAndGivesTheStoredKey() {
        LockPatternView view = newView();
        // 7 again on the way back is not taken twice; lifting over the centre dot adds nothing
        draw(view, 0, 3, 6, 7, 8, 7);
        // Six dots are passed but only five cells are reported, and no "cleared" event comes
        // before detection.
        assertEquals(List.of("start", "cell 1", "cell 2", "cell 3", "cell 4", "cell 5", "detected"), events);
        // The key lists the dot indices in the order drawn.
        assertEquals("03678", LockPatternView.patternToString(view.getContext(), detected.get(0)));

        // the same stroke again equals the first, as LockSetupActivity's confirmation compares
        draw(view, 0, 3, 6, 7, 8);
        assertEquals(detected.get(0), detected.get(1));
        // The reversed stroke gives the reversed key, so the order of the dots is part of the key.
        draw(view, 8, 7, 6, 3, 0);
        assertEquals("87630", LockPatternView.patternToString(view.getContext(), detected.get(2)));

        // Only events is emptied; detected keeps its three patterns, so the next one lands at
        // index 3.
        events.clear();
        view.disableInput();
        draw(view, 0, 1, 2, 5);
        // While input is disabled, a stroke reaches the listener not at all, not even as a start.
        assertTrue(events.isEmpty());
        view.enableInput();
        draw(view, 0, 1, 2, 5);
        assertEquals("0125", LockPatternView.patternToString(view.getContext(), detected.get(3)));
    }
}
