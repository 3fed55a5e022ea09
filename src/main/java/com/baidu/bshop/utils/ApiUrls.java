/*
 * Derives every endpoint from one base URL by appending fixed paths and keeps them in public
 * static fields. The static block fills them when the class first loads; init is package-private,
 * so code in this package can run it again to switch to another base.
 */
package com.baidu.bshop.utils;

/**
 * The URLs the other generation calls (net.HttpClient and the web pages), on the same BASE_URL
 * setting as UrlConfig, which sets them up whenever it reads the setting.
 */
public class ApiUrls {
    public static String mainUrl;
    public static String PUBLIC_KEY;
    public static String SURVEY_INFO;
    public static String SIGN_IN;
    public static String COMMIT_REPORT;
    public static String TAKE_PHOTO;
    public static String REPORT_INDUSTRY_2;
    public static String REPORT_INDUSTRY_3;
    public static String CHOOSE_SHOP;
    public static String VISIT_HISTORY;
    public static String shopListUrl;
    public static String SEND_VERIFY_CODE;
    public static String FIND_USER_NAME;
    public static String FAQ;

    static {
        init(UrlConfig.BASE_URL);
    }

    /**
     * Plain concatenation, so baseUrl must end with "/": a base "X/" gives SIGN_IN "X/api/signin".
     * A caller that copied a URL earlier keeps the old one.
     */
    static void init(String baseUrl) {
        mainUrl = baseUrl + "h5/main";
        PUBLIC_KEY = baseUrl + "api/publickey";
        SURVEY_INFO = baseUrl + "api/surveyinfo";
        SIGN_IN = baseUrl + "api/signin";
        COMMIT_REPORT = baseUrl + "api/commitreport";
        TAKE_PHOTO = baseUrl + "h5/takephoto";
        REPORT_INDUSTRY_2 = baseUrl + "h5/report2";
        REPORT_INDUSTRY_3 = baseUrl + "h5/report3";
        CHOOSE_SHOP = baseUrl + "h5/chooseshop";
        VISIT_HISTORY = baseUrl + "h5/visithistory";
        shopListUrl = baseUrl + "api/shoplist";
        SEND_VERIFY_CODE = baseUrl + "api/sendverifycode";
        FIND_USER_NAME = baseUrl + "api/findusername";
        FAQ = baseUrl + "h5/faq";
    }
}
