package com.baidu.bshop.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.nio.charset.Charset;

public class ByteUtil {

    /**
     * The UTF-8 bytes of a string, as the AES keys are handed out.
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Puts cookie ("name=value") into the WebView cookie store for domain (".example.com"), so that
     * the web pages of that domain get it.
     */
    public static void setCookie(String domain, Context context, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String host = domain.startsWith(".") ? domain.substring(1) : domain;
        cookieManager.setCookie("http://" + host, cookie + "; domain=" + domain + "; path=/");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}
