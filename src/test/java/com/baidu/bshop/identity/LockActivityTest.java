/*
 * Tests the gesture lock. setUp starts the backend and calls TestBackend.signInDemo with the
 * pattern 0, 1, 2, 5, which the tests later draw through TestBackend.draw. One test moves the
 * static Config.leaveTime so that SettingActivity's resume starts LockActivity for request code 1.
 * The others build LockActivity directly and check the stored preferences after a right pattern
 * with no stored name, the back key, five wrong patterns and the forget link.
 */
package com.baidu.bshop.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** Unlocking with the gesture pattern after a pause, which signs in again. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signInDemo(0, 1, 2, 5);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Feeds the dots into the screen's lock_view as one drawing.
     */
    private static void draw(LockActivity activity, int... dots) {
        TestBackend.draw((LockPatternView) activity.findViewById(R.id.lock_view), dots);
    }

    @Test
    public void backAfterFiveMinutesTheRightPatternSignsInAgain() throws Exception {
        // Kept so the test can show that unlocking stored a new st.
        String st = SPUtil.getSt(RuntimeEnvironment.getApplication());
        // Set to now, so a pause and resume a moment later stays under the limit and starts
        // nothing.
        Config.leaveTime = System.currentTimeMillis();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.pause().resume();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        settings.pause();
        // Moving leaveTime back by 300001 ms makes the next resume see an absence just over five
        // minutes.
        Config.leaveTime -= 5 * 60 * 1000 + 1;
        settings.resume();
        ShadowActivity.IntentForResult lock = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(1, lock.requestCode);

        LockActivity activity = Robolectric.buildActivity(LockActivity.class, lock.intent).setup().get();
        // Drawing the stored pattern sends a sign-in request, and the screen finishes only when it
        // returns.
        draw(activity, 0, 1, 2, 5);
        TestBackend.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(SPUtil.isUcValid(activity));
        // A different st shows that a fresh sign-in happened and the old session was not reused.
        assertNotEquals(st, SPUtil.getSt(activity));
        assertEquals("demo", SPUtil.getUcName(activity));
    }

    @Test
    public void theRightPatternWithNoStoredNameGoesToSignIn() throws Exception {
        // With no stored name, a right pattern has nothing to sign in again with.
        SPUtil.setUcName(RuntimeEnvironment.getApplication(), null);
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        draw(activity, 0, 1, 2, 5);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Request code 2 is used for the sign-in screen, unlike code 1 for the lock screen.
        assertEquals(2, signIn.requestCode);
        assertFalse(SPUtil.isUcValid(activity));
    }

    @Test
    public void backOnTheLockScreenLeavesTheAppThroughTheMainScreen() throws Exception {
        // The main screen must already exist so that the exit intent can be delivered to it below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Started with request code 1, the same code the resume path uses.
        settings.startActivityForResult(new Intent(settings, LockActivity.class), 1);
        ShadowActivity.IntentForResult lock = shadowOf(settings).getNextStartedActivityForResult();
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, lock.intent).setup().get();
        activity.onBackPressed();
        // Only the result code matters here, so no data intent is passed.
        shadowOf(settings).receiveResult(lock.intent, shadowOf(activity).getResultCode(), null);
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        // singleTask: the intent reaches the running main screen's onNewIntent, which finishes it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, settings.getPackageManager().getActivityInfo(exit.getComponent(), 0).launchMode);
        // Robolectric does not route the intent by itself, so it is handed to the running main
        // screen.
        main.newIntent(exit);
        assertTrue(main.get().isFinishing());
    }

    /**
     * The state left by both exits: the pattern key under "newlockkey1001" is removed, and the
     * session, ucid and name are cleared.
     */
    private static void assertPatternClearedAndSignedOut(LockActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("newlockkey1001", null));
        assertFalse(SPUtil.isUcValid(activity));
        assertNull(SPUtil.getUcid(activity));
        assertNull(SPUtil.getUcName(activity));
    }

    @Test
    public void fiveWrongPatternsOrForgetClearThePatternAndSignOut() throws Exception {
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Pattern 0, 1, 2, 3 differs from the stored one at its last dot. Four misses leave the
        // heading showing a count of 1.
        for (int i = 0; i < 4; i++) {
            draw(activity, 0, 1, 2, 3);
        }
        assertEquals(String.format(activity.getString(R.string.gusturelock_error_count), 1),
                ((TextView) activity.findViewById(R.id.text_head)).getText().toString());
        assertFalse(activity.isFinishing());
        // The fifth miss ends the screen.
        draw(activity, 0, 1, 2, 3);
        assertPatternClearedAndSignedOut(activity);

        // The previous step cleared everything, so the pattern and session are set up again for
        // the forget link.
        TestBackend.signInDemo(0, 1, 2, 5);
        LockActivity forget = Robolectric.buildActivity(LockActivity.class).setup().get();
        forget.findViewById(R.id.forget_textview).performClick();
        assertPatternClearedAndSignedOut(forget);
    }
}
