/*
 * Response carrying a message count and a timeline value.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

@Keep
public class MsgCountBean extends BaseNetBean {

    @Keep
    public class MsgCount {
        public int msgCount;
        public long timeline;
    }

    public MsgCount data;

}
