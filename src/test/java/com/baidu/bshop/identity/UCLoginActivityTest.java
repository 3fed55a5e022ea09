/*
 * Tests the sign-in screen against a BackendServer started for each test. A test types a name and
 * password into the two fields, clicks submit, and waits for the asynchronous answer. It then
 * checks what SPUtil stored and which screen was started. "demo" with "Demo1234" signs in, while a
 * wrong password puts the server's message in login_msg and stores nothing. Other tests check when
 * submit is enabled and that pausing sets Config.leaveTime.
 */
package com.baidu.bshop.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Signing in on the sign-in screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UCLoginActivityTest {

    private BackendServer mServer;
    private UCLoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        mActivity = Robolectric.buildActivity(UCLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Sets both fields on every call, so each check sees a complete pair.
     */
    private void type(String name, String password) {
        ((EditText) mActivity.findViewById(R.id.username)).setText(name);
        ((EditText) mActivity.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void demoAccountStoresTheSessionAndGoesOnToMain() throws Exception {
        type("demo", "Demo1234");
        mActivity.findViewById(R.id.submit).performClick();
        // peek leaves the intent in the queue for getNextStartedActivity below.
        TestBackend.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertTrue(SPUtil.isUcValid(mActivity));
        // "1001" is the ucid the server gives the demo account.
        assertEquals("1001", SPUtil.getUcid(mActivity));
        assertEquals("demo", SPUtil.getUcName(mActivity));
        assertEquals("demo", SPUtil.getUserName(mActivity));
        // The lock switch is on and no pattern is stored: its set-up comes first, skipping it
        // goes on to the main screen.
        Intent setup = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LockSetupActivity.class.getName(), setup.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(LockSetupActivity.class, setup).setup().get();
        // centerjump skips the set-up and goes on.
        lock.findViewById(R.id.centerjump).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenDatesTheLeaveTime() {
        // Else a sign-in typed over five minutes would be signed out again at once.
        Config.leaveTime = 0;
        // A freshly built screen is paused, so leaveTime moves from 0 to the pause time.
        Robolectric.buildActivity(UCLoginActivity.class).setup().pause();
        // Within 60 s of now shows that leaveTime was set during this pause.
        assertTrue(System.currentTimeMillis() - Config.leaveTime < 60 * 1000);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNoSession() throws Exception {
        type("demo", "Wrong1234");
        mActivity.findViewById(R.id.submit).performClick();
        TextView msg = (TextView) mActivity.findViewById(R.id.login_msg);
        // Waits until the server's message has been written into login_msg.
        TestBackend.waitFor(() -> msg.length() > 0);
        assertEquals("用户名或密码错误", msg.getText().toString());
        assertFalse(SPUtil.isUcValid(mActivity));
        // No st is stored after a refused sign-in.
        assertNull(SPUtil.getSt(mActivity));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldKeepsTheButtonDisabled() {
        type("demo", "");
        // Submit stays disabled while either field is empty and is enabled once both are filled.
        assertFalse(mActivity.findViewById(R.id.submit).isEnabled());
        type("", "Demo1234");
        assertFalse(mActivity.findViewById(R.id.submit).isEnabled());
        type("demo", "Demo1234");
        assertTrue(mActivity.findViewById(R.id.submit).isEnabled());
    }
}
