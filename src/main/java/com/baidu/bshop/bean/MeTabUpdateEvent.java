/*
 * Event carrying a message count, read back through getMsgCount.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

@Keep
public class MeTabUpdateEvent {

    private int count;

    public MeTabUpdateEvent(int count) {
        this.count = count;
    }

    public int getMsgCount() {
        return count;
    }
}
