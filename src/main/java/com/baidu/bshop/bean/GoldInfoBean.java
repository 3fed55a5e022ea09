/*
 * Response carrying the user's gold amounts, an exchange flag and a description.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

@Keep
public class GoldInfoBean extends BaseNetBean {

    @Keep
    public class GoldInfoDataBean {
        public int gold;
        public int preGold;
        public int canDoExchange;
        public String desc;
    }

    public GoldInfoDataBean data;

}
