package com.baidu.bshop;

import android.app.Application;

import com.baidu.bshop.utils.UrlConfig;
import com.google.gson.Gson;

/**
 * The Application the manifest names. It builds UrlConfig from the stored setting at start and
 * holds the JSON parser the beans use.
 */
public class BshopApplication extends Application {
    private static BshopApplication instance;
    private final Gson mJsonParser = new Gson();

    public static BshopApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UrlConfig.init(this);
    }

    public Gson getJsonParser() {
        return mJsonParser;
    }
}
