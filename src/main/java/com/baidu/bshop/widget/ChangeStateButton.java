/*
 * Keeps the button's enabled state in step with a set of EditTexts. setEditTexts moves one shared
 * TextWatcher from the old fields to the new ones, and after every text change all fields are
 * checked again.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

/**
 * A button that is enabled only while every one of its EditTexts holds text.
 */
public class ChangeStateButton extends Button {

    /**
     * Empty rather than null, so the first setEditTexts call can loop over it without a check.
     */
    private EditText[] mEditTexts = new EditText[0];

    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateState();
        }
    };

    public ChangeStateButton(Context context) {
        super(context);
    }

    public ChangeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditTexts(EditText... editTexts) {
        for (EditText editText : mEditTexts) {
            editText.removeTextChangedListener(mWatcher);
        }
        mEditTexts = editTexts;
        for (EditText editText : mEditTexts) {
            editText.addTextChangedListener(mWatcher);
        }
        // Checked right away so that the button matches fields that already hold text; with no
        // fields at all it ends up enabled.
        updateState();
    }

    private void updateState() {
        boolean filled = true;
        for (EditText editText : mEditTexts) {
            // &= goes on through every field, and any single empty field disables the button.
            filled &= !TextUtils.isEmpty(editText.getText());
        }
        setEnabled(filled);
    }
}
