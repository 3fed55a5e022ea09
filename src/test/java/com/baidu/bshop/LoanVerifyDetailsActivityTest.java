/*
 * Tests of the loan confirm screen that drive it through its own UI. Typing a code into
 * InputVerifyCodeActivity and pressing verify produces the intent that opens
 * LoanVerifyDetailsActivity. Pressing that screen's verify button activates the loan. Each test
 * gets a fresh backend server from setUp and stops it in tearDown, and signs in before opening any
 * screen. The helpers typed, text, dialogText and activate are shared across tests. The activate
 * helper waits until the screen either finishes (success) or shows a titled dialog (failure), so
 * the assertions that follow see the server's reply.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.bshop.identity.UCLoginActivity;
import com.baidu.bshop.identity.UcModifyPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** A loan's confirm info and its activation against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoanVerifyDetailsActivityTest {

    /**
     * Started anew before each test and stopped after it, so no session or loan state carries over
     * between tests.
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

    /** The details screen as the typed code opens it. */
    private ActivityController<LoanVerifyDetailsActivity> typed(String code) throws Exception {
        // The input screen is fully set up (created, started, resumed) before its field is filled,
        // so its click listener is in place.
        Activity input = Robolectric.buildActivity(InputVerifyCodeActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText(code);
        // The click sends the code to the server asynchronously, so the started intent has to be
        // awaited rather than read at once.
        input.findViewById(R.id.verify).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call on
        // the next line still receives it.
        TestBackend.waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
        // The controller is returned already set up, so callers can either take the activity or
        // recreate it first.
        return Robolectric.buildActivity(LoanVerifyDetailsActivity.class, shadowOf(input).getNextStartedActivity()).setup();
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if the view is absent from the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads from whichever dialog was shown most recently, so it must be called right after
        // the dialog under test appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void activate(Activity details) throws Exception {
        // The click starts the activation request, and its reply arrives off the test thread.
        details.findViewById(R.id.btn_verify).performClick();
        // Success finishes the screen, and the short-circuit skips the dialog check in that case;
        // a refusal or failure shows a dialog with a title view instead.
        TestBackend.waitFor(() -> details.isFinishing() || ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title) != null);
    }

    @Test
    public void educationLoanIsActivatedThenBackToMain() throws Exception {
        // The demo account is signed in before the code is typed, so the lookup runs under its
        // session.
        TestBackend.signInDemo();
        // Recreated, as after a rotation, it keeps its confirm info.
        LoanVerifyDetailsActivity details = typed("836291").recreate().get();
        // Recreating through the controller must keep the screen open and refill every field from
        // the same confirm data.
        assertFalse(details.isFinishing());
        assertEquals("王小明", text(details, R.id.tv_personal_name));
        assertEquals("19200元", text(details, R.id.tv_apply_limit));
        assertEquals("雅思7分冲刺班", text(details, R.id.tv_project_name));
        assertEquals("中关村校区", text(details, R.id.tv_course_address));
        assertEquals("C1001", text(details, R.id.tv_invite_code));
        assertEquals(details.getString(R.string.passed), text(details, R.id.tv_apply_status));

        // The first activation of this loan succeeds, so the screen finishes.
        activate(details);
        assertTrue(details.isFinishing());
        // The success toast uses a custom view, so its text is read from toast_text rather than
        // through getTextOfLatestToast.
        assertEquals(details.getString(R.string.verify_success), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        Intent main = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // assertEquals on the whole flag set means any flag other than FLAG_ACTIVITY_CLEAR_TOP
        // makes this fail.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());

        // The loan is active now: a second activation is refused with the server's message.
        LoanVerifyDetailsActivity again = Robolectric.buildActivity(LoanVerifyDetailsActivity.class, details.getIntent()).setup().get();
        // The second screen reuses the first one's intent, so it asks to activate the same, now
        // active, loan.
        activate(again);
        assertFalse(again.isFinishing());
        // The refusal text comes from the server's reply and appears in the dialog body.
        assertEquals("对不起，您不能激活此申请", dialogText(R.id.tv_dialog_content));
    }

    @Test
    public void medicalBeautyLoanHasItsOwnLayout() throws Exception {
        // The shop-2 account has to change its password at its first sign-in.
        Activity login = Robolectric.buildActivity(UCLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("newbie");
        ((EditText) login.findViewById(R.id.password)).setText("Start1234");
        // This account's first sign-in leads to UcModifyPwdActivity instead of the main screen.
        login.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity modify = Robolectric.buildActivity(UcModifyPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.newpwd)).setText("Start5678");
        ((EditText) modify.findViewById(R.id.confirmpwd)).setText("Start5678");
        // Submit is clicked only once the activity's mPKey field is set; clicking earlier would
        // run before that field is available.
        TestBackend.waitFor(() -> ReflectionHelpers.getField(modify, "mPKey") != null);
        modify.findViewById(R.id.submit).performClick();
        // The password screen finishes when the change is accepted.
        TestBackend.waitFor(modify::isFinishing);
        // A fresh sign-in with the new password gives the session under which the shop-2 code is
        // typed.
        TestBackend.signInAs("newbie", "Start5678");

        // Code 740318 opens a medical beauty loan, which uses a layout with an institution name
        // field.
        LoanVerifyDetailsActivity details = typed("740318").get();
        assertEquals("孙丽", text(details, R.id.tv_personal_name));
        assertEquals("皮肤管理疗程", text(details, R.id.tv_project_name));
        assertEquals("悦美医疗美容", text(details, R.id.tv_institution_name));
        // That layout has no invite code view at all, so findViewById returns null.
        assertNull(details.findViewById(R.id.tv_invite_code));
        activate(details);
        assertTrue(details.isFinishing());
    }

    @Test
    public void failedActivationOffersRetry() throws Exception {
        TestBackend.signInDemo();
        // The confirm data is passed straight in the intent, skipping code lookup. Its studentId
        // B999 is one the server fails to activate, as the dialog text checked below shows.
        Intent intent = new Intent().putExtra(LoanVerifyDetailsActivity.CONFIRM_RESULT, "{\"name\":\"王小明\",\"phoneNumber\":\"\","
                + "\"identification\":\"\",\"applyQuotas\":\"\",\"periods\":\"\",\"institution\":\"\",\"adviser\":\"\",\"applyState\":0,"
                + "\"studentId\":\"B999\",\"source\":0,\"courseName\":\"\",\"campus\":\"\",\"inviteCode\":\"C1001\",\"product\":\"\"}");
        LoanVerifyDetailsActivity details = Robolectric.buildActivity(LoanVerifyDetailsActivity.class, intent).setup().get();
        activate(details);
        Dialog retry = ShadowDialog.getLatestDialog();
        // A failure (as opposed to a refusal) shows the retry text.
        assertEquals("贷款验证失败,请重试", dialogText(R.id.tv_dialog_content));
        // Confirming hides the dialog and sends the activation again.
        retry.findViewById(R.id.tv_confirm).performClick();
        assertFalse(retry.isShowing());
        // The repeated request fails the same way, so the dialog comes back. Waiting for it ties
        // the retry to a second server reply.
        TestBackend.waitFor(retry::isShowing);
        // A failed activation keeps the screen open.
        assertFalse(details.isFinishing());
    }
}
