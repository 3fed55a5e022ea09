/*
 * Response carrying the user's account, avatar, display name, invite code and wallet.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserInfoBean extends BaseNetBean {

    @Keep
    public class UserDataBean implements Serializable {
        public String account;
        public String avatar;
        public String displayName;
        public String inviteCode;
        public String wallet;
    }

    public UserDataBean data;

}
