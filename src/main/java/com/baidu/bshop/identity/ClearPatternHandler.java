/*
 * Clears LockSetupActivity's main pattern view when a CLEAR_PATTERN message arrives, which the
 * activity posts with a delay after a wrong draw; any other message code is ignored.
 */
package com.baidu.bshop.identity;

import android.os.Handler;
import android.os.Message;

class ClearPatternHandler extends Handler {

    final LockSetupActivity activity;

    ClearPatternHandler(LockSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LockSetupActivity.CLEAR_PATTERN:
                activity.mLockPatternView.clearPattern();
                break;
        }
    }

}
