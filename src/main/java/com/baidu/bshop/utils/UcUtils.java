package com.baidu.bshop.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Helpers for the account (UC) requests: the client's address and device code, the server's public
 * key, and the session cookie for the web pages.
 */
public class UcUtils {

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is none.
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceCode(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Turns the PEM public key that GET_PK hands out into the plain base64 that RSAUtil takes: the
     * BEGIN/END lines and all white space are dropped.
     */
    public static String dealKey(String key) {
        return key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    }

    /**
     * Puts the session cookie (Config.COOKIE) into the WebView cookie store for domain (".example.com"),
     * so that the web pages of that domain are signed in too.
     */
    public static void setCookies(String domain, Context context) {
        if (TextUtils.isEmpty(Config.COOKIE)) {
            return;
        }
        // Config.COOKIE is one Set-Cookie value: its first part is name=value, the rest attributes
        ByteUtil.setCookie(domain, context, Config.COOKIE.split(";")[0].trim());
    }
}
