package com.baidu.bshop.utils;

/**
 * Process-wide settings of the web bridge.
 */
public class AppConfig {

    /**
     * The server's AES key that PUBLIC_KEY hands out; empty until it has been fetched.
     */
    public static String aesKey;
}
