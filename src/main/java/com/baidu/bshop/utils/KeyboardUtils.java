/*
 * Shows or hides the soft keyboard through the system InputMethodManager; the view is focused
 * first, because the keyboard opens for the focused view.
 */
package com.baidu.bshop.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the window's token, so any view in that window will do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
