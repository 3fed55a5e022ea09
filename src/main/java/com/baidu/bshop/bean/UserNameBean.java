/*
 * Response carrying a list of user name and role entries.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class UserNameBean extends BaseNetBean {

    @Keep
    public class UserNameData {
        public ArrayList<UserName> list;
    }


    public UserNameData data;

}
