/*
 * Tests the pattern set-up screen that follows a sign-in. setUp signs in "demo" and builds
 * LockSetupActivity from the intent that sign-in started. Tests draw on mLockPatternView through
 * TestBackend.draw and read the tip text. A pattern is not stored after its first drawing; a
 * repeated drawing stores it as its dots joined into a string. Both storing and skipping finish
 * with RESULT_OK and start MainActivity.
 */
package com.baidu.bshop.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Setting up the gesture lock on the screen that follows the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LockSetupActivityTest {

    private BackendServer mServer;
    private LockSetupActivity mActivity;
    private TextView mTip;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        mActivity = Robolectric.buildActivity(LockSetupActivity.class,
                shadowOf(TestBackend.signIn("demo", "Demo1234")).getNextStartedActivity()).setup().get();
        mTip = (TextView) mActivity.findViewById(R.id.gesturepwd_setting_text);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Shared ending of both paths: the screen finishes with RESULT_OK and the main screen is
     * started.
     */
    private void assertWentOnToMain() {
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPatternDrawnTwiceTheSameIsStoredAndTurnsTheLockOn() {
        // Three dots give tip3. The four-dot drawing after that gives tip6 and still stores
        // nothing.
        TestBackend.draw(mActivity.mLockPatternView, 0, 1, 2);
        assertEquals(mActivity.getString(R.string.gesture_tip3), mTip.getText().toString());
        TestBackend.draw(mActivity.mLockPatternView, 0, 1, 2, 5);
        assertEquals(mActivity.getString(R.string.gesture_tip6), mTip.getText().toString());
        assertNull(SPUtil.getLockkey(mActivity));

        TestBackend.draw(mActivity.mLockPatternView, 0, 1, 2, 5);
        // Dots 0, 1, 2, 5 are stored as "0125", and the lock switch is turned on.
        assertEquals("0125", SPUtil.getLockkey(mActivity));
        assertTrue(SPUtil.getLockSwitch(mActivity));
        assertWentOnToMain();
    }

    @Test
    public void aDifferentSecondPatternIsAskedAgainAndSkipTurnsTheLockOff() {
        TestBackend.draw(mActivity.mLockPatternView, 0, 1, 2, 5);
        // A second drawing that differs is refused, and the screen stays open.
        TestBackend.draw(mActivity.mLockPatternView, 0, 3, 6, 7);
        assertEquals("与之前不符，请重新绘制", mTip.getText().toString());
        assertNull(SPUtil.getLockkey(mActivity));
        assertFalse(mActivity.isFinishing());

        // rightjump skips set-up: no pattern is stored and the switch is turned off.
        mActivity.findViewById(R.id.rightjump).performClick();
        assertNull(SPUtil.getLockkey(mActivity));
        assertFalse(SPUtil.getLockSwitch(mActivity));
        assertWentOnToMain();
    }
}
