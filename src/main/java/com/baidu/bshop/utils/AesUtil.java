package com.baidu.bshop.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a raw key (AES/ECB/PKCS5Padding), the answer in Base64: how the bridge hands the
 * client's key and iv to the page, encrypted with the server's key.
 */
public class AesUtil {

    public static String encrypt(String text, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(ByteUtil.toBytes(text)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
