package com.baidu.bshop;

import android.app.Application;

import com.baidu.bshop.utils.UrlConfig;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;

/**
 * The Application the manifest names. It builds UrlConfig from the stored setting at start, starts
 * the map SDK and holds the JSON parser the beans use.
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
        SDKInitializer.initialize(this);
    }

    public Gson getJsonParser() {
        return mJsonParser;
    }
}
