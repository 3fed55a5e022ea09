package com.baidu.bshop.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The submit button of the password forms. */
@RunWith(RobolectricTestRunner.class)
public class ChangeStateButtonTest {

    @Test
    public void enabledOnlyWhileAllItsFieldsHoldText() {
        ChangeStateButton button = new ChangeStateButton(RuntimeEnvironment.getApplication());
        EditText first = new EditText(RuntimeEnvironment.getApplication());
        EditText second = new EditText(RuntimeEnvironment.getApplication());
        button.setEditTexts(first, second);
        assertFalse(button.isEnabled());
        first.setText("Abc123");
        assertFalse(button.isEnabled());
        second.setText("Abc123");
        assertTrue(button.isEnabled());
        first.setText("");
        assertFalse(button.isEnabled());
    }
}
