package com.baidu.bshop.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The signed-in account as the other generation reads it: the session that sign-in stores through
 * SPUtil, and the shop chosen on the switch shop screens.
 */
public class AccountUtils {

    public static String getUcid(Context context) {
        return SPUtil.getUcid(context);
    }

    public static String getSt(Context context) {
        return SPUtil.getSt(context);
    }

    public static void saveShopCode(Context context, String shopCode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shopCode", shopCode).commit();
    }
}
