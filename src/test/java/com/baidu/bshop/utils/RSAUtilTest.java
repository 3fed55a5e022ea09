package com.baidu.bshop.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** The password encryption of the sign-in and password forms, with a key as GET_PK hands it out. */
@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {

    @Test
    public void thePemKeyEncryptsWhatItsPrivateKeyDecrypts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT)
                + "-----END PUBLIC KEY-----\n";

        String sent = RSAUtil.encryptByPublic("Abc123\t1700000000", UcUtils.dealKey(pem));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("Abc123\t1700000000", new String(cipher.doFinal(java.util.Base64.getDecoder().decode(sent)), "UTF-8"));
    }
}
