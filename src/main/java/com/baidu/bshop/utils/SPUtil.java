/*
 * Reads and writes single values in the app's default SharedPreferences, with a getter and a
 * setter per key. Every setter writes through commit, which blocks the calling thread until the
 * write finishes. The lock key, lock switch and lock error count are stored per user: their key
 * names are a fixed prefix plus the value saved by setUcid. Java string concatenation turns a null
 * ucid into the text "null", so if setUcid has not run, those values go under a key ending in that
 * text.
 */
package com.baidu.bshop.utils;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SPUtil {

    public static String getAuthority(Context context) {
        // Returns the empty string, not null, when nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("authority", "");
    }

    public static String getCloudChannelid(Context context) {
        // Stays null until setCloudPushData saves both values together with userId.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("channelId", null);
    }

    public static String getCloudUserid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("userId", null);
    }

    public static boolean getGpsNeedOpen(Context context) {
        // Defaults to true, so a fresh install reads as needing GPS opened.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("gpsNeedOpen", true);
    }

    public static String getGuideFlag(Context context) {
        // Holds the version name last written by setGuideFlag, or null if it was never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("guide_flag", null);
    }

    public static boolean getGustureLock(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("gustureLock", false);
    }

    public static int getLockErrorCount(Context context) {
        // The key is per user through getUcid, so each ucid keeps its own count, starting at 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lockkeyerrorcount"+getUcid(context), 0);
    }

    public static boolean getLockSwitch(Context context) {
        // Per user, defaulting to true when this ucid has no saved value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("locksetting"+getUcid(context), true);
    }

    public static String getLockkey(Context context) {
        // Per user through getUcid, and null when this ucid has no key saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("newlockkey"+getUcid(context), null);
    }

    public static boolean getNeedCode(Context context) {
        // Defaults to true until setNeedCode stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("needCode", true);
    }

    public static String getPush(Context context) {
        // Returns the empty string, not null, when nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("push", "");
    }

    public static String getSt(Context context) {
        // Returns null until setSt writes a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("st", null);
    }

    public static String getUcName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ucname", null);
    }

    public static String getUcPwd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ucpwd", null);
    }

    public static String getUcid(Context context) {
        // Its value is also the suffix for every per-user key below, so changing it switches which
        // lock values are read.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ucid", null);
    }

    public static String getUserName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
    }

    /**
     * Returns null only when the package lookup throws. A null versionName from the platform
     * becomes the text "null" through String.valueOf(Object).
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean hasBind(Context context) {
        // Only "ok", in any letter case, counts as bound; "not" and a missing key both give false.
        return "ok".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", ""));
    }

    public static boolean isUcValid(Context context) {
        // Defaults to false until setUcVaild stores true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ucvalid", false);
    }

    public static void setAuthority(Context context, String str) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("authority", str);
        editor.commit();
    }

    /**
     * Stores the text "ok" or "not", the form hasBind reads back.
     */
    public static void setBind(Context context, boolean bound) {
        String str = (bound ? "ok" : "not");
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("bind_flag", str);
        editor.commit();
    }

    /**
     * Writes both push ids in one commit, so a reader never sees only one of them updated.
     */
    public static void setCloudPushData(Context context, String userId, String channelId) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("userId", userId);
        editor.putString("channelId", channelId);
        editor.commit();
    }

    public static void setGpsNeedOpen(Context context, boolean open) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("gpsNeedOpen", open);
        editor.commit();
    }

    /**
     * Stores the current version name, so the flag holds the version at which it was set.
     */
    public static void setGuideFlag(Context context) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("guide_flag", getVersionName(context));
        editor.commit();
    }

    public static void setGustureLock(Context context, boolean ishow) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("gustureLock", ishow);
        editor.commit();
    }

    /**
     * Written under the key for the current ucid, so the ucid must be set first for the count to
     * belong to the right user.
     */
    public static void setLockErrorCount(Context context, int errorcount) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("lockkeyerrorcount"+ getUcid(context), errorcount);
        editor.commit();
    }

    public static void setLockKey(Context context, String lockkey) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored under the current ucid's key, matching getLockkey.
        editor.putString("newlockkey"+ getUcid(context), lockkey);
        editor.commit();
    }

    public static void setLockSwitch(Context context, boolean open) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored under the current ucid's key, matching getLockSwitch.
        editor.putBoolean("locksetting"+ getUcid(context), open);
        editor.commit();
    }

    public static void setNeedCode(Context context, boolean needCode) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("needCode", needCode);
        editor.commit();
    }

    public static void setPush(Context context, String push) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("push", push);
        editor.commit();
    }

    public static void setSt(Context context, String str) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("st", str);
        editor.commit();
    }

    public static void setUcName(Context context, String str) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("ucname", str);
        editor.commit();
    }

    public static void setUcPwd(Context context, String str) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("ucpwd", str);
        editor.commit();
    }

    /**
     * Written to the same "ucvalid" key that isUcValid reads.
     */
    public static void setUcVaild(Context context, boolean valid) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("ucvalid", valid);
        editor.commit();
    }

    public static void setUcid(Context context, String str) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("ucid", str);
        editor.commit();
    }

    public static void setUserName(Context context, String str) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("username", str);
        editor.commit();
    }

}
