/*
 * Keeps the confirm button in step with the phone field. Clearing the phone field disables the
 * button. Typing in it enables the button only while the code field also holds text. A non-empty
 * phone with an empty code leaves the button's state unchanged.
 */
package com.baidu.bshop.identity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class PhoneTextWatcher implements TextWatcher {

    final ForgetUserNameActivity activity;

    PhoneTextWatcher(ForgetUserNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            activity.confirmButton.setEnabled(false);
            return;
        }
        if (!TextUtils.isEmpty(activity.codeInput.getText())) {
            activity.confirmButton.setEnabled(true);
        }
    }
}
