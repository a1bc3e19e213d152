/*
 * Holds two static helpers: an MD5 hex digest and date formatting passed through to SFDateUtil.
 */
package cn.lanroren.pedometer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import cn.lanroren.base.util.SFDateUtil;

/**
 * Pedometer helpers.
 */
public class Util {

    /** MD5 of the UTF-8 bytes of text as 32 lower-case hex digits. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, and %02x keeps the leading zero, so byte
                // -1 gives ff and byte 10 gives 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both exceptions are rethrown unchecked, since Java platforms must provide MD5 and
            // UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getStringByFormat(Date date, String format) {
        return SFDateUtil.getStringByFormat(date, format);
    }
}
