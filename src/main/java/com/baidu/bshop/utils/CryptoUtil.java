package com.baidu.bshop.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client's AES-128 key and iv (16 random letters and digits each, made once a process), and
 * the decryption of what the server encrypted with them (AES/CBC/PKCS5Padding, Base64).
 */
public class CryptoUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static CryptoUtil sInstance;

    public final String key;
    public final String iv;

    private CryptoUtil() {
        SecureRandom random = new SecureRandom();
        key = randomText(random);
        iv = randomText(random);
    }

    public static synchronized CryptoUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CryptoUtil();
        }
        return sInstance;
    }

    private static String randomText(SecureRandom random) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return text.toString();
    }

    /**
     * The plain text, or "" when the data can't be decrypted.
     */
    public String decrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ByteUtil.toBytes(key), "AES"),
                    new IvParameterSpec(ByteUtil.toBytes(iv)));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
