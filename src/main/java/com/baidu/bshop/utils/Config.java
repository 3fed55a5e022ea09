package com.baidu.bshop.utils;

/**
 * Process-wide session state.
 */
public class Config {

    /**
     * Session cookie from the Set-Cookie header of the sign-in replies; JSONRequest sends it with
     * every request and UcUtils.setCookies hands it to the web pages.
     */
    public static String COOKIE;

    /**
     * Time in milliseconds when a screen was last left; BaseActivity locks after five minutes.
     */
    public static long leaveTime;
}
