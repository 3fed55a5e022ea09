package com.baidu.bshop.utils;

import java.nio.charset.Charset;

public class ByteUtil {

    /**
     * The UTF-8 bytes of a string, as the AES keys are handed out.
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }
}
