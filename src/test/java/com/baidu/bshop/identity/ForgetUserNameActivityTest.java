/*
 * Drives the forgotten-user-name flow under Robolectric against a BackendServer started for each
 * test. setUp opens UCLoginActivity, clicks its forget_user_name link, and builds
 * ForgetUserNameActivity from the intent that click started for a result. Tests type into fields,
 * click, and use TestBackend.waitFor to wait until the server's asynchronous answer shows up as a
 * toast or a started activity. Robolectric does not carry results between activities, so the
 * results are passed up by hand: from ChooseUserNameActivity to the forget screen, then to the
 * login screen.
 */
package com.baidu.bshop.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.R;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.WebviewActivity;
import com.baidu.bshop.utils.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Finding a forgotten user name by phone and SMS code, from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetUserNameActivityTest {

    /**
     * An eleven-digit number that the server sends a code to. The ten-digit value in the bad-input
     * test is refused by the screen at once, with no wait on the server.
     */
    private static final String PHONE = "13800000001";

    private BackendServer mServer;
    private UCLoginActivity mLogin;
    /**
     * Kept so that its request intent can be handed to mLogin's receiveResult at the end of the
     * flow.
     */
    private ShadowActivity.IntentForResult mForgetIntent;
    private ForgetUserNameActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        mLogin = Robolectric.buildActivity(UCLoginActivity.class).setup().get();
        // The click must come before startedForResult, which reads what the login screen has just
        // started.
        mLogin.findViewById(R.id.forget_user_name).performClick();
        mForgetIntent = startedForResult(mLogin);
        mActivity = Robolectric.buildActivity(ForgetUserNameActivity.class, mForgetIntent.intent).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The screen that activity started for a result, taken off both of Robolectric's lists. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // A start made for a result is recorded in both the plain queue and the for-result queue.
        // Draining the plain one keeps this entry out of later getNextStartedActivity checks, such
        // as the null assertions.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    private String label() {
        return ((TextView) mActivity.findViewById(R.id.tv_get_code)).getText().toString();
    }

    /** Types the phone, asks for the code and waits until the answer is shown. */
    private void sendCode(String phone) throws InterruptedException {
        type(R.id.et_phone_num, phone);
        mActivity.findViewById(R.id.tv_get_code).performClick();
        // Waits for any toast; the caller then checks which one appeared.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void theChosenNameFillsTheSignInScreen() throws Exception {
        sendCode(PHONE);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The countdown starts at 60s. Idling the main looper for one second runs a single tick,
        // giving 59s.
        assertEquals("60s", label());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", label());

        // The code is read back from the server, so the test does not depend on how the code is
        // generated.
        type(R.id.et_verifi_code, mServer.sentVerifyCode(PHONE));
        assertTrue(mActivity.findViewById(R.id.btn_confirm).isEnabled());
        mActivity.findViewById(R.id.btn_confirm).performClick();
        // Confirm sends a request, and the chooser is started only when its answer arrives.
        TestBackend.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult chooseIntent = startedForResult(mActivity);
        ChooseUserNameActivity choose = Robolectric.buildActivity(ChooseUserNameActivity.class, chooseIntent.intent).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.lv_user_name);
        // The server lists exactly one name for PHONE.
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking a row opens a dialog, and its tv_confirm sets the chooser's result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        // The chooser's result is fed to the forget screen. That screen then finishes, and its own
        // result is fed to the login screen.
        shadowOf(mActivity).receiveResult(chooseIntent.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(mActivity.isFinishing());
        shadowOf(mLogin).receiveResult(mForgetIntent.intent, shadowOf(mActivity).getResultCode(), shadowOf(mActivity).getResultIntent());
        // "demo" is the one name the chooser listed, now copied into the sign-in field.
        assertEquals("demo", ((EditText) mLogin.findViewById(R.id.username)).getText().toString());

        // the label gives the code again once the 60 s are over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // 1 s plus 59 s makes the full 60 s, so the countdown has ended.
        assertEquals("重新获取", label());
        assertTrue(mActivity.findViewById(R.id.tv_get_code).isClickable());
    }

    @Test
    public void aBadPhoneOrCodeShowsItsMessageAndSendsNothing() {
        // Ten digits, one short of a valid number.
        type(R.id.et_phone_num, "1380000000");
        mActivity.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请先输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The label is unchanged, so no countdown was started.
        assertEquals("获取验证码", label());

        type(R.id.et_phone_num, PHONE);
        // A five-digit code is refused before anything reaches the server.
        type(R.id.et_verifi_code, "12345");
        mActivity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // A null here shows that no code was ever sent to PHONE.
        assertNull(mServer.sentVerifyCode(PHONE));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void refusalsShowTheirMessageAndTheLabelAsksAgain() throws Exception {
        // The server refuses this number. The label goes straight to asking again instead of
        // counting down.
        sendCode("13900000009");
        assertEquals("验证码发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals("重新获取", label());
        assertTrue(mActivity.findViewById(R.id.tv_get_code).isClickable());

        // Cleared so that sendCode waits for the new toast and not the refusal still held as
        // latest.
        ShadowToast.reset();
        sendCode(PHONE);
        // Picks a six-digit code that is certain to differ from the one sent.
        String wrong = "000000".equals(mServer.sentVerifyCode(PHONE)) ? "111111" : "000000";
        type(R.id.et_verifi_code, wrong);
        mActivity.findViewById(R.id.btn_confirm).performClick();
        // The send-success toast stays latest until the verify answer arrives, so the test waits
        // for it to change.
        TestBackend.waitFor(() -> !"验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void theFaqLinkOpensTheFaqPageWithoutSignIn() {
        // The link shown for users who received no code.
        mActivity.findViewById(R.id.tv_no_verifi_code).performClick();
        Intent faq = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(ApiUrls.FAQ, faq.getStringExtra("url"));
        // The default of true makes the check fail if the extra is missing.
        assertFalse(faq.getBooleanExtra("is_check_login", true));
    }
}
