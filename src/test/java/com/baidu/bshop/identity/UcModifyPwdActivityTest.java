/*
 * Tests the password-change screen opened two ways: after signing in as "newbie", which must
 * change its password before a session is stored, and from SettingActivity's modify_password. On
 * start the screen fetches a public key into mPKey, and open waits for it because submitting needs
 * the key. TestBackend.pointAtFailing and pointAt send requests to a failing HttpServer and back
 * again. The failure test stops each failing server it starts.
 */
package com.baidu.bshop.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.SPUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Changing the password: the account that must change it at sign-in, and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class UcModifyPwdActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Opens the screen and waits for the public key that GET_PK hands out. */
    private static UcModifyPwdActivity open(Intent intent) throws InterruptedException {
        UcModifyPwdActivity activity = Robolectric.buildActivity(UcModifyPwdActivity.class, intent).setup().get();
        // The key arrives asynchronously, and submitting before it arrives takes the no-key path
        // tested below.
        TestBackend.waitFor(() -> activity.mPKey != null);
        return activity;
    }

    private static void submit(UcModifyPwdActivity activity, String newPwd, String confirmPwd) {
        ((EditText) activity.findViewById(R.id.newpwd)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.confirmpwd)).setText(confirmPwd);
        activity.findViewById(R.id.submit).performClick();
    }

    @Test
    public void anAccountThatMustChangeItsPasswordThenSignsInWithTheNewOne() throws Exception {
        // Signing in as "newbie" starts the change screen instead of a session.
        Intent intent = shadowOf(TestBackend.signIn("newbie", "Start1234")).getNextStartedActivity();
        assertEquals(UcModifyPwdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UcModifyPwdActivity.FROM_UC, intent.getStringExtra(UcModifyPwdActivity.EXTRA_FROM));
        assertFalse(SPUtil.isUcValid(RuntimeEnvironment.getApplication()));
        UcModifyPwdActivity activity = open(intent);

        // A password in all lower case is refused with toast_wrong_pwd. A pair with an upper-case
        // letter passes that check, and the mismatch is caught next.
        submit(activity, "newpass12", "newpass12");
        assertEquals(activity.getString(R.string.toast_wrong_pwd), TestBackend.toastText());
        submit(activity, "Newpass12", "Newpass21");
        assertEquals(activity.getString(R.string.toast_different_pwd), TestBackend.toastText());
        assertFalse(activity.isFinishing());

        submit(activity, "Newpass12", "Newpass12");
        // The screen finishes only when the server's answer to the change arrives.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.toast_pwd_reset_success), TestBackend.toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the lock switch is on and no pattern is stored yet
        Intent next = shadowOf(TestBackend.signIn("newbie", "Newpass12")).getNextStartedActivity();
        // Signing in with the new password now succeeds and goes to lock set-up, so the old
        // password has been replaced.
        assertEquals(LockSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SPUtil.isUcValid(activity));
    }

    @Test
    public void fromTheSettingsTheNewPasswordSignsIn() throws Exception {
        TestBackend.signInDemo();
        // leaveTime is set to now so that resuming the settings screen does not start the lock
        // screen.
        Config.leaveTime = System.currentTimeMillis();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.modify_password).performClick();
        UcModifyPwdActivity activity = open(shadowOf(settings).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.oldpwd)).setText("Demo1234");
        // In this mode the old password is sent together with the new pair.
        submit(activity, "Demo5678", "Demo5678");
        TestBackend.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.toast_pwd_change_success), TestBackend.toastText());
        // A change made from the settings goes on to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the lock is off: the sign-in screen goes straight on to the main screen
        Intent next = shadowOf(TestBackend.signIn("demo", "Demo5678")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailingServerIsToldAndTheKeyAskedForAgain() throws Exception {
        // Requests go to a failing server before the screen opens, so the key fetch fails with the
        // first toast.
        HttpServer failing = TestBackend.pointAtFailing();
        Intent intent = new Intent().putExtra(UcModifyPwdActivity.EXTRA_FROM, UcModifyPwdActivity.FROM_UC)
                .putExtra(UcModifyPwdActivity.EXTRA_NAME, "newbie").putExtra(UcModifyPwdActivity.EXTRA_PWD, "Start1234");
        UcModifyPwdActivity activity = Robolectric.buildActivity(UcModifyPwdActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() == 1);
        // no key: submit tells so and asks for it again
        TestBackend.pointAt(mServer.url());
        // Pointing back at the working server first lets the key request that submit triggers
        // succeed.
        submit(activity, "Newpass12", "Newpass12");
        assertEquals(activity.getString(R.string.app_request_msg_connect_error), TestBackend.toastText());
        // The key arrives without the screen being reopened.
        TestBackend.waitFor(() -> activity.mPKey != null);

        // the change itself fails with no message
        failing.stop(0);
        // The key is already held, so only the change request reaches this failing server.
        failing = TestBackend.pointAtFailing();
        submit(activity, "Newpass12", "Newpass12");
        // More than two toasts: the failed key fetch, the connect error on submit, and now the
        // failed change.
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() > 2);
        assertFalse(activity.isFinishing());
        // Stopped here so that no failing server outlives the test.
        failing.stop(0);
    }

    @Test
    public void backOnTheTitleBarClosesTheScreen() {
        // FROM_SETTING needs no name or password extras and starts no sign-in.
        Intent intent = new Intent().putExtra(UcModifyPwdActivity.EXTRA_FROM, UcModifyPwdActivity.FROM_SETTING);
        UcModifyPwdActivity activity = Robolectric.buildActivity(UcModifyPwdActivity.class, intent).setup().get();
        activity.findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
