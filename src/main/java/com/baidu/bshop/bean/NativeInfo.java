/*
 * Collects device and app facts into one lazily created singleton and turns them into JSON. Each
 * getter that takes a Context fills its field on first use through Build, StatService or the
 * utility classes; the getter without a Context only returns the stored value, which stays null or
 * zero until init or a Context getter has run. init fills every field and sets isInitialized. Both
 * toJsonString methods write the same jsonString cache, but with different key names.
 */
package com.baidu.bshop.bean;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.baidu.bshop.utils.AppUtils;
import com.baidu.bshop.utils.UcUtils;
import com.baidu.bshop.utils.Util;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NativeInfo {

    /**
     * Created on the first call to instance() under a class lock, with the null check repeated
     * inside the lock so two racing callers get one object.
     */
    private static NativeInfo sInstance;

    private String model;
    private String brand;
    private String cuid;
    private String name;
    private String os;
    private String version;
    private String ip;
    private int appVersionCode;
    private String appVersionName;
    private String imei;
    private String deviceCode;
    private String appChannel;
    private int screenHeight;
    private int screenWidth;

    private String jsonString;

    /**
     * Set only at the end of init; gates both JSON builders.
     */
    private boolean isInitialized = false;

    private NativeInfo() {
    }

    public static NativeInfo instance() {
        if (sInstance == null) {
            synchronized (NativeInfo.class) {
                if (sInstance == null) {
                    sInstance = new NativeInfo();
                }
            }
        }
        return sInstance;
    }

    /**
     * An empty value counts as unset, so the Build value is read on first call and kept after
     * that.
     */
    public String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        return brand;
    }

    /**
     * Returns only what an earlier call stored; null before init or getCuid(context).
     */
    public String getCuid() {
        return cuid;
    }

    public String getCuid(Context context) {
        if (TextUtils.isEmpty(cuid)) {
            cuid = StatService.getCuid(context);
        }
        return cuid;
    }

    public String getName() {
        return name;
    }

    public String getName(Context context) {
        if (TextUtils.isEmpty(name)) {
            name = AppUtils.getAppName(context);
        }
        return name;
    }

    public String getOs() {
        if (TextUtils.isEmpty(os)) {
            os = "Android";
        }
        return os;
    }

    public String getVersion() {
        if (TextUtils.isEmpty(version)) {
            version = Build.VERSION.RELEASE;
        }
        return version;
    }

    public String getIp() {
        return ip;
    }

    public String getIp(Context context) {
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)) {
            ip = UcUtils.getIp(context);
        }
        return ip;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public int getAppVersionCode(Context context) {
        // Zero marks the value as not yet fetched, so a real code of 0 would be looked up on every
        // call.
        if (appVersionCode == 0) {
            appVersionCode = Util.getVersionCode(context);
        }
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppVersionName(Context context) {
        if (TextUtils.isEmpty(appVersionName)) {
            appVersionName = Util.getVersionName(context);
        }
        return appVersionName;
    }

    public String getImei() {
        return imei;
    }

    public String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            imei = UcUtils.getDeviceCode(context);
        }
        return imei;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceCode(Context context) {
        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = UcUtils.getDeviceCode(context);
        }
        return deviceCode;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppChannel(Context context) {
        if (TextUtils.isEmpty(appChannel)) {
            appChannel = Util.getChannel(context);
        }
        return appChannel;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Uses the display metrics height in pixels; zero again means not fetched.
     */
    public int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            screenWidth = Util.getScreenWidth(context);
        }
        return screenWidth;
    }

    /**
     * Returns the cached string whenever one exists, and the current value, possibly null, before
     * init. After toJsonString(context) has run, this returns that string with its
     * "appName"/"osName" keys, not the lowercase keys built below.
     */
    public String toJsonString() {
        if (!TextUtils.isEmpty(jsonString) || !isInitialized) return jsonString;

        JSONObject data = new JSONObject();
        try {
            // Android's JSONObject drops a key when put is given null, so unset fields are left
            // out rather than written as null.
            data.put("name", name);
            data.put("brand", brand);
            data.put("model", model);
            data.put("os", os);
            data.put("version", version);
            data.put("ip", ip);
            data.put("cuid", cuid);
            data.put("imei", imei);
            data.put("devicecode", deviceCode);
            data.put("appversionname", appVersionName);
            data.put("appversioncode", appVersionCode);

            jsonString = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Unlike the no-argument form, this always rebuilds and overwrites the cache, and it looks the
     * address up again through getIp(context) so the output follows the current network.
     */
    public String toJsonString(Context context) {
        if (!isInitialized) {
            init(context);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("appName", getName());
            data.put("brand", getBrand());
            data.put("deviceName", getModel());
            data.put("osName", getOs());
            data.put("osVersion", getVersion());
            data.put("ip", getIp(context));
            data.put("cuid", getCuid());
            data.put("imei", getImei());
            data.put("devicecode", getDeviceCode());
            data.put("appVersion", getAppVersionName());
            data.put("appversioncode", getAppVersionCode(context));
            data.put("appChannel", getAppChannel());
            data.put("screenWidth", getScreenWidth());
            data.put("screenHeight", getScreenHeight());

            jsonString = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Each assignment goes through the matching Context getter, so values already present are kept
     * and only empty ones are fetched. It returns the singleton so calls can be chained.
     */
    public NativeInfo init(Context context) {
        name = getName(context);
        appVersionCode = getAppVersionCode(context);
        appVersionName = getAppVersionName(context);
        cuid = getCuid(context);
        ip = getIp(context);

        imei = getImei(context);
        // Copies imei, so deviceCode after init always equals imei; getDeviceCode(context) fetches
        // on its own only when called before init.
        deviceCode = imei;

        brand = getBrand();
        model = getModel();
        version = getVersion();
        os = getOs();

        appChannel = getAppChannel(context);

        screenHeight = getScreenHeight(context);
        screenWidth = getScreenWidth(context);

        isInitialized = true;

        return sInstance;
    }

}
