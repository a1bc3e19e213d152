package cn.lanroren.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * String helpers: query strings, JSON, display formatting and hex/byte conversion.
 */
public class SFStringUtil {

    /** What a JSON text holds. */
    public enum JSON_TYPE {
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
    }

    /** Whether the text is a JSON object, a JSON array or neither. */
    public static JSON_TYPE getJSONType(String str) {
        if (str == null) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        String s = str.trim();
        if (s.startsWith("{")) {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (s.startsWith("[")) {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        }
        return JSON_TYPE.JSON_TYPE_ERROR;
    }

    /** "a=1&b=2" to a table {a:1, b:2}. Values are left as they are (not URL-decoded). */
    public static Hashtable<String, String> parseQueryString(String query) {
        return parseString(query, "&");
    }

    /** "K=V" pairs separated by sep to a table; a pair without '=' gets an empty value. */
    public static Hashtable<String, String> parseString(String str, String sep) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        if (str == null) {
            return table;
        }
        for (String pair : str.split(java.util.regex.Pattern.quote(sep))) {
            if (pair.length() == 0) {
                continue;
            }
            int p = pair.indexOf('=');
            if (p < 0) {
                table.put(pair, "");
            } else {
                table.put(pair.substring(0, p), pair.substring(p + 1));
            }
        }
        return table;
    }

    /** A list of maps as a JSON array of objects. */
    public static String hashMapLstToJson(List<HashMap<String, String>> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (HashMap<String, String> map : list) {
                array.put(new JSONObject(map));
            }
        }
        return array.toString();
    }

    /** A stable int id for a text (String.hashCode); 0 for null. */
    public static int GetHashCode(String str) {
        return str == null ? 0 : str.hashCode();
    }

    /** Cuts the text to maxLength characters, marking a cut with "..."; "" for null. */
    public static String formatString(int maxLength, String str) {
        if (str == null) {
            return "";
        }
        if (str.length() > maxLength) {
            return str.substring(0, maxLength) + "...";
        }
        return str;
    }

    /**
     * A phone number as plain digits, without spaces, dashes or the +86/0086 country code;
     * "" when it holds no digits.
     */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() > 11 && digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.length() > 11 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /** Splits the text into groups of length chars joined by sep, e.g. "12345678" -> "1234-5678". */
    public static String spitEqual(String str, int length, String sep) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += length) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(str.substring(i, Math.min(i + length, str.length())));
        }
        return sb.toString();
    }

    /** Pads a one-character number to two characters, e.g. "3" -> "03". */
    public static String strFormat2(String str) {
        if (str != null && str.length() == 1) {
            return "0" + str;
        }
        return str;
    }

    /** Null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Bytes as upper-case hex, two characters each, e.g. {0x41, 0x0D} -> "410D". */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /** Hex text back to the characters it encodes, e.g. "41420D0A" -> "AB\r\n". */
    public static String hexStr2Str(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /** Splits bytes into byte[] chunks of size bytes each; the last chunk may be shorter. */
    public static Object[] splitAry(byte[] ary, int size) {
        List<byte[]> chunks = new ArrayList<byte[]>();
        if (ary != null) {
            for (int i = 0; i < ary.length; i += size) {
                byte[] chunk = new byte[Math.min(size, ary.length - i)];
                System.arraycopy(ary, i, chunk, 0, chunk.length);
                chunks.add(chunk);
            }
        }
        return chunks.toArray();
    }

    /** Bytes as unsigned ints 0..255. */
    public static int[] byteArrayToIntArray(byte[] bytes) {
        int[] result = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i] & 0xFF;
        }
        return result;
    }
}
