package com.baidu.bshop.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.baidu.yeying.kit.YeYingManager;

/**
 * The customer-service page of the yeying kit. Each sign-in sets it up for the account's industry;
 * the home page's baidubshop://yeying link and a customer-service push open it.
 */
public class YeYingUtil {

    public static void initWithUrl(Context context, int industryId) {
        YeYingManager.sharedYYSDK().initWithProductUrl(UrlConfig.YEYING + industryId);
    }

    /**
     * Does nothing before the first initWithUrl. The page is signed in with the session cookie,
     * which goes to the page's host first.
     */
    public static void show(Activity activity) {
        UcUtils.setCookies(Uri.parse(UrlConfig.YEYING).getHost(), activity);
        YeYingManager.sharedYYSDK().show(activity, "online");
    }
}
