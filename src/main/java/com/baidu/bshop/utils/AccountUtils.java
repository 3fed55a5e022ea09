package com.baidu.bshop.utils;

import android.content.Context;

/**
 * The signed-in account as the other generation reads it: the session that sign-in stores through
 * SPUtil.
 */
public class AccountUtils {

    public static String getUcid(Context context) {
        return SPUtil.getUcid(context);
    }

    public static String getSt(Context context) {
        return SPUtil.getSt(context);
    }
}
