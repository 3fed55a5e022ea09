package com.baidu.bshop.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Every server URL the app calls, built from the BASE_URL setting that DevelopersActivity writes
 * to the default SharedPreferences. The default names no real host, so the app reaches a server
 * only once the setting points at one. BASE_URL ends with "/", as the callers append paths to it.
 * JSONRequest looks for "douclogin" and "autologin" in DO_UCLOGIN and AUTO_LOGIN.
 */
public class UrlConfig {
    private static final String DEFAULT_BASE_URL = "http://bshop.invalid/";

    public static String BASE_URL;
    public static String LOGIN_PRECHECK;
    public static String DO_UCLOGIN;
    public static String AUTO_LOGIN;
    public static String VERIFY_QUESTION;
    public static String CHANGE_PWD;
    public static String DO_UCLOGOUT;
    public static String GET_PK;
    public static String GET_USERINFO;
    public static String UNBIND_PASS;
    public static String MSG_NOTICE;
    public static String MSG_LIST;
    public static String MSG_LIST_BYTYPE;
    public static String MOD_MSG_STATUS;
    public static String GET_INTEGRAL;
    public static String GET_INTEGRAL_RANK_LIST;
    public static String GETLOANLIST;
    public static String GETAPPLYFAILEDREASON;
    public static String GET_LOAN_DETAIL;
    public static String GET_CONFIRM_INFO_QR;
    public static String GET_CONFIRM_INFO_INPUT;
    public static String CLICK_VERIFY;
    public static String GET_COURSE_LIST;
    public static String GET_COURSE_DETAIL;
    public static String GET_PICLIST;
    public static String FILE_UPLOAD;
    public static String UPLOAD_PIC;
    public static String FIRST_PAGE;
    public static String HELP;
    public static String GOLD_PAGE;
    public static String GOLD_HELP;
    public static String CASH_CODE_PAGE;
    public static String OPEN_POSITION;
    public static String ORDER_LIST;
    public static String ORDER_SEARCH_LIST;
    public static String YEYING;

    static {
        init(DEFAULT_BASE_URL);
    }

    /**
     * Reads the setting; BshopApplication calls this at start, so a new setting takes effect when
     * the app starts again.
     */
    public static void init(Context context) {
        init(PreferenceManager.getDefaultSharedPreferences(context).getString("BASE_URL", DEFAULT_BASE_URL));
    }

    private static void init(String baseUrl) {
        BASE_URL = baseUrl;
        LOGIN_PRECHECK = baseUrl + "loginprecheck";
        DO_UCLOGIN = baseUrl + "douclogin";
        AUTO_LOGIN = baseUrl + "autologin";
        VERIFY_QUESTION = baseUrl + "verifyquestion";
        CHANGE_PWD = baseUrl + "changepwd";
        DO_UCLOGOUT = baseUrl + "douclogout";
        GET_PK = baseUrl + "getpk";
        GET_USERINFO = baseUrl + "userinfo";
        UNBIND_PASS = baseUrl + "unbindpass";
        MSG_NOTICE = baseUrl + "msgnotice";
        MSG_LIST = baseUrl + "msglist";
        MSG_LIST_BYTYPE = baseUrl + "msglistbytype";
        MOD_MSG_STATUS = baseUrl + "modmsgstatus";
        GET_INTEGRAL = baseUrl + "integral";
        GET_INTEGRAL_RANK_LIST = baseUrl + "integralranklist";
        GETLOANLIST = baseUrl + "loanlist";
        GETAPPLYFAILEDREASON = baseUrl + "failedreason";
        GET_LOAN_DETAIL = baseUrl + "loandetail";
        GET_CONFIRM_INFO_QR = baseUrl + "confirminfoqr";
        GET_CONFIRM_INFO_INPUT = baseUrl + "confirminfoinput";
        CLICK_VERIFY = baseUrl + "clickverify";
        GET_COURSE_LIST = baseUrl + "courselist";
        GET_COURSE_DETAIL = baseUrl + "coursedetail";
        GET_PICLIST = baseUrl + "piclist";
        FILE_UPLOAD = baseUrl + "fileupload";
        UPLOAD_PIC = baseUrl + "uploadpic";
        FIRST_PAGE = baseUrl + "firstpage";
        HELP = baseUrl + "help";
        GOLD_PAGE = baseUrl + "goldpage";
        GOLD_HELP = baseUrl + "goldhelp";
        CASH_CODE_PAGE = baseUrl + "cashcodepage";
        OPEN_POSITION = baseUrl + "openposition";
        ORDER_LIST = baseUrl + "orderlist";
        ORDER_SEARCH_LIST = baseUrl + "ordersearchlist";
        YEYING = baseUrl + "yeying?industryId=";
        ApiUrls.init(baseUrl);
    }
}
