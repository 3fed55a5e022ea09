/*
 * Holds one shared, lazily created configuration for a customer-service web page and opens it in
 * YeYingActivity. A caller first picks a mode with initWithProductUrl (a ready URL) or one of the
 * token initializers (a URL built from the token and optional query params). The caller can also
 * set the title bar and the BDUSS value, and then calls show. show builds the page URL and base
 * URL for the requested environment and injects a BDUSS cookie when the URL has none. It then
 * passes everything to the activity as intent extras. Every init call overwrites the shared
 * fields, but initWithToken leaves any params set by an earlier initWithTokenAndParam in place.
 */
package com.baidu.yeying.kit;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class YeYingManager {

    private static final String YY_URL_BETA = "http://ikefutest.baidu.com/sdk/";
    private static final String YY_URL_ONLINE = "https://ikefu.baidu.com/sdk/";
    /**
     * Created by sharedYYSDK; getUrl reads it without creating it.
     */
    private static YeYingManager instance = null;
    private String barBackgroundColor;
    private int barBackBtnDrawable = R.drawable.back;
    private String barTitle;
    // 客服链接
    private String url;
    /**
     * Stays null until an init method runs; while null, show does nothing at all.
     */
    private String runMode = null;
    private String bduss;
    private String token;
    private String domain;
    private String params;

    private YeYingManager() {
    }

    /**
     * Returns null before sharedYYSDK has run, and also in token mode, where url is never set.
     */
    public static String getUrl() {
        return instance == null ? null : instance.url;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized YeYingManager sharedYYSDK() {
        if (null == instance) {
            instance = new YeYingManager();
        }
        return instance;
    }

    public void configTitleBar(final String backgroundColor, final String title, final int backBtnDrawable) {
        barBackgroundColor = backgroundColor;
        barTitle = title;
        barBackBtnDrawable = backBtnDrawable;
    }

    /**
     * 通过传url的方式初始化 YeYingManager
     *
     * @param productUrl 带有渠道号的客服url
     */
    public void initWithProductUrl(final String productUrl) {
        url = productUrl;
        // Multi-product mode fixes the cookie domain instead of taking it from the caller.
        domain = ".baidu.com";
        runMode = "YYMultiProduct";
    }

    /**
     * 单一产品初始化，通过token的方式
     *
     * @param token  token
     * @param domain 需要cookie的作用域，可以为*.baidu.com,后台开发者填写
     */
    public void initWithToken(final String token, final String domain) {
        this.token = token;
        this.domain = domain;
        runMode = "YYSingelProduct";
    }

    /**
     * 单一产品初始化，通过token的方式
     *
     * @param token  token
     * @param domain 需要cookie的作用域，可以为*.baidu.com,后台开发者填写
     */
    public void initWithTokenAndParam(final String token, final String domain, final String params) {
        this.token = token;
        this.domain = domain;
        this.params = params;
        runMode = "YYSingelProduct";
    }

    /**
     * 设置 sdk外外一次登录成功后的cookie,后台开发者需提前获取
     *
     * @param bduss bduss
     */
    public void setUserInfo(final String bduss) {
        this.bduss = bduss;
    }

    public void show(Activity activity, String _env) {
        if (null != runMode) {
            Intent intent = new Intent(activity, YeYingActivity.class);
            // 设置默认路径
            String requestUrl = "";
            if ("YYSingelProduct".equals(runMode)) {
                // Only the exact string "debug" selects the beta host; any other value, including
                // null, selects the online host.
                if ("debug".equals(_env)) {
                    requestUrl = YY_URL_BETA + token;
                    intent.putExtra("baseUrl", YY_URL_BETA);
                } else {
                    requestUrl = YY_URL_ONLINE + token;
                    intent.putExtra("baseUrl", YY_URL_ONLINE);
                }
                // Null, empty or whitespace-only params are ignored; otherwise they become the
                // query string. For example, token "abc" with params "a=1" online gives
                // YY_URL_ONLINE + "abc?a=1".
                if (null != params && params.trim().length() > 0) {
                    requestUrl = String.format("%s?%s", requestUrl, params);
                }
            } else if ("YYMultiProduct".equals(runMode)) {
                // The product URL is used unchanged; the environment only chooses the baseUrl
                // extra.
                requestUrl = url;
                if ("debug".equals(_env)) {
                    intent.putExtra("baseUrl", YY_URL_BETA);
                } else {
                    intent.putExtra("baseUrl", YY_URL_ONLINE);
                }
            }
            // 检测本地cookie是否存在，如果不存在注入

            CookieSyncManager.createInstance(activity);
            CookieManager cookieManager = CookieManager.getInstance();
            // Returns the cookies for the URL as "name=value; name=value" text, or null when there
            // are none.
            String cookies = cookieManager.getCookie(requestUrl);
            String cookie = "";
            if (cookies != null) {
                String[] arrCookie = cookies.split(";");
                for (int i = 0; i < arrCookie.length; i++) {
                    String[] arr = arrCookie[i].split("=");
                    // Stops at the first pair whose trimmed name is BDUSS and keeps the text after
                    // its '='.
                    if (arr[0].trim().equals("BDUSS")) {
                        cookie = arr[1];
                        break;
                    }
                }
            }
            // A cookie is injected only when no BDUSS was found, so an existing login cookie is
            // kept. It is set on the domain rather than the request URL. If setUserInfo was never
            // called, the value written is the text "null".
            if ("".equals(cookie)) {
                String result = String.format("BDUSS=%s; domain=%s; HttpOnly", bduss, domain);
                cookieManager.setCookie(domain, result);
            }
            // The activity reads the page URL and title-bar settings under these keys; barBBD is a
            // drawable resource id.
            intent.putExtra("url", requestUrl);
            intent.putExtra("barBC", barBackgroundColor);
            intent.putExtra("barTitle", barTitle);
            intent.putExtra("barBBD", barBackBtnDrawable);
            activity.startActivity(intent);
        }
    }
}
