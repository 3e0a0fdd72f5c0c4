/*
 * Computes the lowercase hexadecimal MD5 digest of a string's UTF-8 bytes; it returns null if the
 * digest or the encoding is unavailable, while a null message throws NullPointerException.
 */
package com.talviren.httplib.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String message) {
        String result = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] digestContent = digest.digest(message.getBytes("UTF-8"));
            StringBuilder buff = new StringBuilder(digestContent.length * 2);
            for (byte b : digestContent) {
                // Pads bytes below 0x10 with a zero so each byte gives two hex digits, e.g. 0x0A
                // becomes "0a", not "a".
                if ((b & 0xFF) < 0x10) buff.append("0");
                buff.append(Integer.toHexString(b & 0xFF));
            }
            result = buff.toString();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
