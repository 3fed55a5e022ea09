/*
 * Tests the loan verification-code screen, with a fresh server, the demo sign-in and a new
 * activity for each test. A code the backend accepts opens the loan details with the server's JSON
 * and finishes the screen. An unknown code shows the server's message in a dialog and keeps the
 * screen open. The verify button is clickable only while the field holds text, and cancelling
 * empties the field.
 */
package com.baidu.bshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Typing a loan's verification code against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InputVerifyCodeActivityTest {

    private BackendServer mServer;
    private InputVerifyCodeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signInDemo();
        mActivity = Robolectric.buildActivity(InputVerifyCodeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void typedCodeOpensTheLoanDetails() throws Exception {
        ((EditText) mActivity.findViewById(R.id.et_input)).setText("836291");
        mActivity.findViewById(R.id.verify).performClick();
        // peekNextStartedActivity waits without consuming the Intent, so the next line still gets
        // it.
        TestBackend.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent details = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoanVerifyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // CONFIRM_RESULT carries the response as JSON text, so a substring of it is checked.
        assertTrue(details.getStringExtra(LoanVerifyDetailsActivity.CONFIRM_RESULT).contains("\"name\":\"王小明\""));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void unknownCodeShowsTheServersMessageAndAnEmptyFieldKeepsTheButtonOff() throws Exception {
        EditText input = (EditText) mActivity.findViewById(R.id.et_input);
        TextView verify = (TextView) mActivity.findViewById(R.id.verify);
        // With the field empty, the verify button is not clickable; typing makes it clickable.
        assertFalse(verify.isClickable());
        input.setText("123456");
        assertTrue(verify.isClickable());
        verify.performClick();
        // The test waits until the latest dialog is the one carrying the title view.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("校验码有误", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("该校验码无效，请重新输入", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertFalse(mActivity.isFinishing());

        // Cancel empties the field, which turns the verify button off again.
        mActivity.findViewById(R.id.iv_cancel).performClick();
        assertEquals("", input.getText().toString());
        assertFalse(verify.isClickable());
    }
}
