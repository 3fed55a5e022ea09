/*
 * Tests the security-question screen reached when "asker" signs in. The sign-in intent carries the
 * question id, ucid and st as extras. A right answer stores the session, name, password and
 * UserInfo memo before moving on, and a wrong one stores nothing. An st that the server treats as
 * expired leads to UCLoginActivity. This happens from the activity, which uses request code 2, and
 * from a VolleyRequest built on the Application context, where the start lands on the application.
 * A failing server leaves the question open with the connect-error toast.
 */
package com.baidu.bshop.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.bshop.R;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.bean.UserInfo;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.SPUtil;
import com.baidu.bshop.utils.UrlConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The account that must answer its security question before it is signed in. */
@RunWith(RobolectricTestRunner.class)
public class UcVerifyQuestionActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Fills the answer and submits it in one step.
     */
    private static void answer(UcVerifyQuestionActivity activity, String answer) {
        ((EditText) activity.findViewById(R.id.answer)).setText(answer);
        activity.findViewById(R.id.submit).performClick();
    }

    @Test
    public void theRightAnswerSignsInAWrongOneShowsTheServersMessage() throws Exception {
        // The sign-in answer for "asker" starts this screen and stores no session.
        Intent intent = shadowOf(TestBackend.signIn("asker", "Asker1234")).getNextStartedActivity();
        assertEquals(UcVerifyQuestionActivity.class.getName(), intent.getComponent().getClassName());
        UcVerifyQuestionActivity activity = Robolectric.buildActivity(UcVerifyQuestionActivity.class, intent).setup().get();
        // The question text comes from the server for this account.
        assertEquals("您就读的小学校名是？", ((TextView) activity.findViewById(R.id.question)).getText().toString());
        assertFalse(SPUtil.isUcValid(activity));

        answer(activity, "中心小学");
        // The toast text is the server's message for a wrong answer, and no session follows it.
        TestBackend.waitFor(() -> "答案错误".equals(TestBackend.toastText()));
        assertFalse(SPUtil.isUcValid(activity));

        answer(activity, "实验小学");
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(SPUtil.isUcValid(activity));
        assertEquals("1002", SPUtil.getUcid(activity));
        // The st passed in as an extra becomes the stored session, so no second sign-in is made.
        assertEquals(intent.getStringExtra(UcVerifyQuestionActivity.EXTRA_ST), SPUtil.getSt(activity));
        // what the screens after it and LockActivity's auto sign-in read
        assertEquals("李顾问", UserInfo.getInstance().getMemo());
        assertEquals("asker", SPUtil.getUcName(activity));
        // Only its presence is checked, not the stored form.
        assertNotNull(SPUtil.getUcPwd(activity));
        // the lock switch is on and no pattern is stored yet
        assertEquals(LockSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionGoesBackToSignIn() throws Exception {
        // The extras are built by hand, and the server treats the st "ended" as expired.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UcVerifyQuestionActivity.class)
                .putExtra(UcVerifyQuestionActivity.EXTRA_QID, "12")
                .putExtra(UcVerifyQuestionActivity.EXTRA_UCID, "1002")
                .putExtra(UcVerifyQuestionActivity.EXTRA_ST, "ended");
        UcVerifyQuestionActivity activity = Robolectric.buildActivity(UcVerifyQuestionActivity.class, intent).setup().get();
        answer(activity, "实验小学");
        // The sign-in screen is started for a result, so the for-result queue is the one watched.
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(2, signIn.requestCode);
        assertFalse(SPUtil.isUcValid(activity));
    }

    @Test
    public void aFailingServerLeavesTheQuestionOpen() throws Exception {
        // Only the question id is set, because the failure happens before any answer is checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UcVerifyQuestionActivity.class)
                .putExtra(UcVerifyQuestionActivity.EXTRA_QID, "12");
        UcVerifyQuestionActivity activity = Robolectric.buildActivity(UcVerifyQuestionActivity.class, intent).setup().get();
        // Requests are redirected after the screen is built and before the answer is sent.
        HttpServer failing = TestBackend.pointAtFailing();
        answer(activity, "实验小学");
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.app_request_msg_connect_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Stopped so that the failing server does not outlive the test.
        failing.stop(0);
    }

    @Test
    public void anExpiredSessionOfARequestWithTheApplicationContextAlsoGoesToSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The request sends the same values as the activity test, under these JSON keys.
        JSONObject params = new JSONObject().put("intQid", "12").put("strAnswer", "实验小学")
                .put("intUcid", "1002").put("strSt", "ended");
        new VolleyRequest(app, UrlConfig.VERIFY_QUESTION, 1, params, false).execute(new SimpleOnResponseListener());
        // The request was built on the Application context, so the sign-in start is recorded on
        // the application's shadow.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(UCLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(SPUtil.isUcValid(app));
    }

    @Test
    public void backOnTheTitleBarClosesTheScreen() {
        // Built with no extras, since only the title-bar back button is exercised.
        UcVerifyQuestionActivity activity = Robolectric.buildActivity(UcVerifyQuestionActivity.class).setup().get();
        activity.findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
