package cn.lanroren.base.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of UTF-8 text.
 */
public class SFEncryptionUtil {

    /**
     * SHA-1 as upper-case hex bytes joined by '-', e.g. "A9-4A-8F-...". Callers that need the
     * plain hex strip the dashes.
     */
    public static String SHA(String text) {
        byte[] digest = digest("SHA-1", text);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(String.format("%02X", digest[i] & 0xFF));
        }
        return sb.toString();
    }

    /** SHA-1 as plain lower-case hex, 40 characters. */
    public static String SHA_1(String text) {
        byte[] digest = digest("SHA-1", text);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** The 16 bytes of the MD5 digest. */
    public static byte[] getMD5Byte(String text) {
        return digest("MD5", text);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
