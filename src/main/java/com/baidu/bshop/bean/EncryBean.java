/*
 * Response whose data carries a single key string.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

@Keep
public class EncryBean extends BaseNetBean {

    @Keep
    public class Key {
        public String key;
    }

    public Key data;

}
