/*
 * Small null-tolerant string helpers: defaulting nulls, suffixing thumbnail URLs, joining lists
 * and hashing.
 */
package com.brinezo.gift.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class StringUtils {

    /**
     * Treats null and "" as invalid; whitespace-only strings such as " " count as valid.
     */
    public static boolean valid(String s) {
        return s != null && s.length() != 0;
    }

    public static String nullOrEmpty(String s) {
        return nullOr(s, "");
    }

    public static String nullOr(String s, String alternative) {
        return (s != null) ? s : alternative;
    }

    public static String lthumbImage(String url) {
        // For example, "a.jpg" becomes "a.jpg-lthumb"; null passes through as null.
        return (url != null) ? url + "-lthumb" : url;
    }

    /**
     * Joins with commas and no spaces, so [a, b] gives "a,b"; an empty list gives "", null gives
     * null, and null elements appear as "null".
     */
    public static String listToString(List<String> stringList) {
        if (stringList == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean afterFirst = false;
        for (String string : stringList) {
            if (afterFirst) {
                result.append(",");
            } else {
                afterFirst = true;
            }
            result.append(string);
        }
        return result.toString();
    }

    public static String md5Hash(String s) {
        String stringResult = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255 and the loop pads to two
                // digits, so -1 gives "ff" and 10 gives "0a", making 32 lowercase hex characters
                // in all.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            stringResult = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns "" if MD5 is unavailable.
        return stringResult;
    }

}
