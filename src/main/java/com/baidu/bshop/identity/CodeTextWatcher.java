/*
 * Enables the confirm button of ForgetUserNameActivity once the code field and the activity's
 * phone field both hold text. It only ever enables the button; PhoneTextWatcher is the one that
 * disables it.
 */
package com.baidu.bshop.identity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class CodeTextWatcher implements TextWatcher {

    final ForgetUserNameActivity activity;

    CodeTextWatcher(ForgetUserNameActivity activity) {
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
            return;
        } else {
            if (TextUtils.isEmpty(activity.phoneInput.getText())) {
                return;
            }
        }
        activity.confirmButton.setEnabled(true);
    }
}
