package com.baidu.bshop;

import android.view.View;

/**
 * Called when a row's process area is clicked; the view's tag holds the row position.
 */
public interface QueryProcessActivity$OnButtonListener {

    public abstract void onButtonClick(View view);
}
