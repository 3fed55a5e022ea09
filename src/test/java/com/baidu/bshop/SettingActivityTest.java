/*
 * Drives the settings screen under Robolectric against a local backend that is started before each
 * test and stopped after it. Tests that need a session first sign in through TestBackend, then
 * open the screen with openSettings. They click its views, build any screen it starts from the
 * captured intent, and hand that screen's result back with receiveResult. Server answers arrive
 * asynchronously, so the tests poll with TestBackend.waitFor instead of asserting at once. Stored
 * session values and the UserInfo singleton carry over between steps within a test, so the order
 * of signing in, clearing and opening matters.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.identity.LockActivity;
import com.baidu.bshop.identity.LockSetupActivity;
import com.baidu.bshop.identity.UCLoginActivity;
import com.baidu.bshop.utils.Config;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.LockPatternView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The settings screen: passport, gesture lock, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Each test gets its own server from setUp, and tearDown stops it so none stays running into
     * the next test.
     */
    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Opens the settings right after another screen of the app was left. */
    private static SettingActivity openSettings() {
        // Must be set before setup(), which runs the activity's create and resume, so that the
        // screen sees a fresh leave time when it starts.
        Config.leaveTime = System.currentTimeMillis();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Traces a pattern through the given dot indices on the LockPatternView with that id.
     */
    private static void draw(Activity activity, int viewId, int... dots) {
        TestBackend.draw((LockPatternView) activity.findViewById(viewId), dots);
    }

    @Test
    public void thePassportLineComesFromTheServerAndUnbindClearsIt() throws Exception {
        TestBackend.signInDemo();
        // as after a new start of the app: the session is stored, the user's data are not
        UserInfo.getInstance().clearData();
        SettingActivity settings = openSettings();
        TextView passName = (TextView) settings.findViewById(R.id.pass_name_tv);
        View unbind = settings.findViewById(R.id.unbind_tv);
        // UserInfo was cleared, so the account line can only come from the server's answer; the
        // unbind link turning visible marks that answer's arrival.
        TestBackend.waitFor(() -> unbind.getVisibility() == View.VISIBLE);
        assertEquals("已绑定百度账号：zhang_pass", passName.getText().toString());

        unbind.performClick();
        // In this confirm dialog the tv_cancel view is the one that goes ahead with unbinding, as
        // the wait for the success toast below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        TestBackend.waitFor(() -> "解绑成功".equals(TestBackend.toastText()));
        assertEquals(settings.getString(R.string.no_bind), passName.getText().toString());
        assertEquals(View.GONE, unbind.getVisibility());
    }

    @Test
    public void theLockSwitchTurnsOnThroughSetUpAndOffThroughUnlock() throws Exception {
        TestBackend.signInDemo();
        SettingActivity settings = openSettings();
        View button = settings.findViewById(R.id.button_gesture);
        View modifyRow = settings.findViewById(R.id.modify_gesture_layout);
        assertFalse(button.isSelected());

        button.performClick();
        // Turning the switch on starts the set-up screen for a result; Robolectric does not launch
        // it, so the test builds it from the captured intent.
        ShadowActivity.IntentForResult setup = shadowOf(settings).getNextStartedActivityForResult();
        LockSetupActivity lockSetup = Robolectric.buildActivity(LockSetupActivity.class, setup.intent).setup().get();
        // The same dots are drawn twice, a first entry and a confirmation, before set-up's result
        // code is read.
        draw(lockSetup, R.id.gesturepwd_setting_lockview, 0, 1, 2, 5);
        draw(lockSetup, R.id.gesturepwd_setting_lockview, 0, 1, 2, 5);
        // Only the result code is passed back, with no data intent, and that is enough for the
        // switch, the stored flag and the modify row to turn on.
        shadowOf(settings).receiveResult(setup.intent, shadowOf(lockSetup).getResultCode(), null);
        assertTrue(SPUtil.getLockSwitch(settings));
        assertTrue(button.isSelected());
        assertEquals(View.VISIBLE, modifyRow.getVisibility());

        // Turning the switch off asks for the current pattern on LockActivity, where the forget
        // link is hidden on this path.
        button.performClick();
        ShadowActivity.IntentForResult unlock = shadowOf(settings).getNextStartedActivityForResult();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, unlock.intent).setup().get();
        assertEquals(View.GONE, lock.findViewById(R.id.forget_textview).getVisibility());
        draw(lock, R.id.lock_view, 0, 1, 2, 5);
        // The lock screen finishes some time after a correct pattern, so the test waits before
        // reading its result code.
        TestBackend.waitFor(lock::isFinishing);
        shadowOf(settings).receiveResult(unlock.intent, shadowOf(lock).getResultCode(), null);
        assertFalse(SPUtil.getLockSwitch(settings));
        assertFalse(button.isSelected());
        assertEquals(View.GONE, modifyRow.getVisibility());
    }

    @Test
    public void changingThePatternAsksForTheOldOneFirst() throws Exception {
        // The dots given here, 0,1,2,5, are the same sequence drawn below as the old pattern, so
        // that check passes.
        TestBackend.signInDemo(0, 1, 2, 5);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.modify_gesture_layout).performClick();
        // Modify starts LockActivity with a plain start rather than for a result, so
        // getNextStartedActivity is used.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("请输入旧的手势密码", ((TextView) lock.findViewById(R.id.text_head)).getText().toString());
        draw(lock, R.id.lock_view, 0, 1, 2, 5);

        // A correct old pattern makes the lock screen itself start the set-up screen.
        LockSetupActivity lockSetup = Robolectric.buildActivity(LockSetupActivity.class, shadowOf(lock).getNextStartedActivity()).setup().get();
        draw(lockSetup, R.id.gesturepwd_setting_lockview, 2, 4, 6, 7);
        draw(lockSetup, R.id.gesturepwd_setting_lockview, 2, 4, 6, 7);
        // The new pattern is stored as its dot indices joined into a string, so 2,4,6,7 becomes
        // "2467".
        assertEquals("2467", SPUtil.getLockkey(settings));
        assertEquals(SettingActivity.class.getName(), shadowOf(lockSetup).getNextStartedActivity().getComponent().getClassName());
        TestBackend.waitFor(lock::isFinishing);
    }

    /** The status that the server answers to GET_USERINFO for the session, asked directly. */
    private static int userInfoStatus(String ucid, String st) {
        try {
            // Posts straight to the server, outside the app's own state, with one form field named
            // data that holds the URL-encoded JSON of ucid and st.
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlConfig.GET_USERINFO).openConnection();
            connection.setDoOutput(true);
            String json = new JSONObject().put("intUcid", ucid).put("strSt", st).toString();
            connection.getOutputStream().write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("status");
        } catch (Exception e) {
            // Wraps every failure unchecked so the method can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void signOutEndsTheSessionAndOpensSignIn() throws Exception {
        TestBackend.signInDemo();
        SettingActivity settings = openSettings();
        String st = SPUtil.getSt(settings);
        // Status 0 for the stored st is the baseline before sign-out; st is kept in a local
        // because the stored copy is null afterwards.
        assertEquals(0, userInfoStatus("1001", st));

        settings.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_uc).performClick();
        // The device forgets the session at once, before the server has been told.
        assertFalse(SPUtil.isUcValid(settings));
        assertNull(SPUtil.getUcid(settings));
        assertNull(SPUtil.getSt(settings));
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(UCLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(2, signIn.requestCode);
        // The server ends the session asynchronously, so the test polls with the saved st until
        // the answer becomes 5001.
        TestBackend.waitFor(() -> userInfoStatus("1001", st) == 5001);
    }

    @Test
    public void backOnTheTitleBarClosesTheScreen() {
        // No sign-in here: the back button closes the screen without a session.
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.left_btn).performClick();
        assertTrue(settings.isFinishing());
    }
}
