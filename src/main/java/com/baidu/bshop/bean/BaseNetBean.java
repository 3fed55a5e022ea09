/*
 * Common response envelope with a numeric status code and message, plus named code values that
 * responses can be compared against.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BaseNetBean implements Serializable {

    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = 500;
    public static final int CODE_PARAM_ERROR = 400;
    public static final int CODE_TICKET_EXPIRED = 2000020;

    public String msg;
    public int code;

}
