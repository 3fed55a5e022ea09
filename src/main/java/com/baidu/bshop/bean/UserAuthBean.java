/*
 * Response carrying the user's auth status, status message, a URL and passport id and name.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserAuthBean extends BaseNetBean {

    @Keep
    public class UserAuthDataBean implements Serializable {
        public String statusMsg;
        public int userStatus;
        public String url;
        public PassPortInfo passportInfo;
    }

    @Keep
    public class PassPortInfo {
        public int passportId;
        public String passportName;
    }

    public UserAuthDataBean data;

}
