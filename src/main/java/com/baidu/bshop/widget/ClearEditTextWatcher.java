/*
 * Keeps the clear icon of a ClearEditText in step with its text and, for the two bank card types,
 * rewrites the text with a space after each group of four digits. beforeTextChanged records the
 * old length and empties the buffer. onTextChanged puts the new text in the buffer and decides
 * whether to reformat. afterTextChanged strips and reinserts spaces, moves the cursor to match,
 * and writes the result back. That write calls the watcher again, and the isChanged flag makes the
 * nested pass do nothing.
 */
package com.baidu.bshop.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 切换清除按钮，并控制银行卡输入框每四位加空格的格式
 */
class ClearEditTextWatcher implements TextWatcher {
    private int spaceCount;
    /**
     * Holds only the text after the current change, since it is emptied before each edit and
     * filled during it.
     */
    private StringBuffer buffer;
    /**
     * Set when the current edit needs regrouping; it also blocks reformatting during the nested
     * pass caused by setText.
     */
    boolean isChanged;
    int beforeTextLength;
    int onTextLength;
    int location;
    final ClearEditText clearEditText;
    private EditText et;

    public ClearEditTextWatcher(ClearEditText clearEditText, EditText editText) {
        super();
        this.clearEditText = clearEditText;
        beforeTextLength = 0;
        onTextLength = 0;
        isChanged = false;
        location = 0;
        buffer = new StringBuffer();
        spaceCount = 0;
        this.et = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit resets the text colour to black, whatever the type.
        clearEditText.setTextColor(clearEditText.getResources().getColor(android.R.color.black));

        // 银行卡类型
        if (clearEditText.contentType == ClearEditText.TYPE_BANKCARD_DEBIT
                || clearEditText.contentType == ClearEditText.TYPE_BANKCARD) {
            if (isChanged) {

                // 记录光标的位置
                location = et.getSelectionEnd();
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                        // the cursor then counts the digits before it
                        if (index < location) {
                            location--;
                        }
                    } else {
                        index++;
                    }
                }

                index = 0;
                while (index < buffer.length()) {
                    // These indices apply to the growing string, so spaces fall after each four
                    // digits. For example, "12345678" becomes "1234 5678", and with the cursor at
                    // 5, the insert at 4 moves it to 6.
                    if ((index == 4 || index == 9 || index == 14 || index == 19)) {
                        buffer.insert(index, ' ');
                        // only a space put before the cursor moves it
                        if (index < location) {
                            location++;
                        }
                    }
                    index++;
                }

                String str = buffer.toString();
                // The cursor is clamped to the new length before it is set.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // This write runs the watcher again, while isChanged is still true.
                et.setText(str);
                Selection.setSelection(et.getText(), location);
                isChanged = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // 银行卡类型
        if (clearEditText.contentType == ClearEditText.TYPE_BANKCARD_DEBIT
                || clearEditText.contentType == ClearEditText.TYPE_BANKCARD) {
            // 记录原来字符串的长度
            beforeTextLength = s.length();

            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            spaceCount = 0;

            for (int index = 0; index < s.length(); index++) {
                if (s.charAt(index) == ' ') {
                    spaceCount++;
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 输入时不为空显示清空按钮
        if (!TextUtils.isEmpty(s) && clearEditText.mIsDisplay) {
            // The icon follows the text even when the field is not focused.
            clearEditText.setClearStatus();
        } else {
            clearEditText.removeStatus();
        }

        // 银行卡类型
        if (clearEditText.contentType == ClearEditText.TYPE_BANKCARD_DEBIT
                || clearEditText.contentType == ClearEditText.TYPE_BANKCARD) {
            onTextLength = s.length();
            // The buffer was emptied in beforeTextChanged, so after this it holds exactly the new
            // text.
            buffer.append(s.toString());

            // No regrouping happens when the length is unchanged, when at most three characters
            // remain so no space is needed, or during the nested pass, where isChanged is reset.
            // For example, going from 4 to 5 characters sets it to true.
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
            } else {
                isChanged = true;
            }
        }
    }

}
