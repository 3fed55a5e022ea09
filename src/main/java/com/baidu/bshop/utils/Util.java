package com.baidu.bshop.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class Util {

    /**
     * The int under key; a number given as text ("0") is read too.
     */
    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The distribution channel: the application's meta-data "CHANNEL", or "" when the manifest
     * names none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The last segment of the URL's path with its leading "/", without query or fragment:
     * "http://host/a/cashcodepage?ucid=1" gives "/cashcodepage". "" when there is no path.
     */
    public static String getUrlLastPath(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path == null || path.lastIndexOf('/') < 0) {
            return "";
        }
        return path.substring(path.lastIndexOf('/'));
    }

    /**
     * Clears every cookie of the web pages; the app's own session (Config.COOKIE) stays.
     */
    public static void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * The first part of text that equals key when case is ignored, as it is written in text; null
     * when key is empty or not found.
     */
    public static String getIgnoreCaseStr(String text, String key) {
        if (text == null || key == null || key.length() == 0) {
            return null;
        }
        int index = text.toLowerCase(Locale.ROOT).indexOf(key.toLowerCase(Locale.ROOT));
        return index < 0 ? null : text.substring(index, index + key.length());
    }

    /** True when email is a well-formed address. */
    public static boolean isEmailValid(String email) {
        return email != null && email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    /**
     * An amount in yuan ("250", "12.5") in fen (25000, 1250), rounded half up to whole fen. Text
     * that is no number gives 0; amounts past the int range stop at its ends.
     */
    public static int stringToFen(String yuan) {
        try {
            BigDecimal fen = new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP);
            return fen.max(BigDecimal.valueOf(Integer.MIN_VALUE)).min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True for a landline number: an optional area code 0xx(x) with an optional "-", then 7 or 8 digits. */
    public static boolean isTelephoneNO(String number) {
        return number != null && number.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
    }

    /** True for an 11-digit mainland mobile number, 13x to 19x. */
    public static boolean isMobileNO(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /** True when str is Chinese characters only. */
    public static boolean isChinese(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /** True for a name of Chinese characters only or of Latin letters only. */
    public static boolean isNameValid(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]+|[A-Za-z]+");
    }
}
