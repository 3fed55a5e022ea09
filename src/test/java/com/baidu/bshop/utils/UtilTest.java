/*
 * Checks Util's checks for mobile and landline numbers, its conversion of yuan text to whole fen,
 * and its extraction of the last path part of a URL.
 */
package com.baidu.bshop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules of ClearEditText and the URL rule of the web screens. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void phoneNumbers() {
        // Accepted here: 11 digits beginning 13; rejected: a second digit of 2, 10 or 12 digits,
        // or a letter.
        assertTrue(Util.isMobileNO("13812345678"));
        assertFalse(Util.isMobileNO("12812345678"));
        assertFalse(Util.isMobileNO("1381234567"));
        assertFalse(Util.isMobileNO("138123456789"));
        assertFalse(Util.isMobileNO("1381234567a"));
        // A landline may carry an area code with or without a dash, or be a bare 7-digit local
        // number; a local part starting with 0 or only 6 digits long fails, and null gives false
        // rather than throwing.
        assertTrue(Util.isTelephoneNO("010-62345678"));
        assertTrue(Util.isTelephoneNO("07551234567"));
        assertTrue(Util.isTelephoneNO("6234567"));
        assertFalse(Util.isTelephoneNO("010-0234567"));
        assertFalse(Util.isTelephoneNO("010-123456"));
        assertFalse(Util.isTelephoneNO(null));
    }

    @Test
    public void amountsInYuanBecomeFen() {
        assertEquals(25000, Util.stringToFen("250"));
        assertEquals(1234, Util.stringToFen("12.34"));
        // Half a fen comes out as 1, malformed or empty text as 0, and 99999999999 yuan, far past
        // the int range once times 100, as Integer.MAX_VALUE.
        assertEquals(1, Util.stringToFen("0.005"));
        assertEquals(0, Util.stringToFen("12a"));
        assertEquals(0, Util.stringToFen(""));
        assertEquals(Integer.MAX_VALUE, Util.stringToFen("99999999999"));
    }

    @Test
    public void lastPathOfAUrl() {
        // Port, query and fragment are dropped; a trailing slash leaves "/", and a URL without a
        // path or null gives "".
        assertEquals("/cashcodepage", Util.getUrlLastPath("http://h:8080/bshop/cashcodepage?ucid=1#top"));
        assertEquals("/", Util.getUrlLastPath("http://h/bshop/"));
        assertEquals("", Util.getUrlLastPath("http://h"));
        assertEquals("", Util.getUrlLastPath(null));
    }
}
