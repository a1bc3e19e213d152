package cn.lanroren.base.util;

/**
 * Input checks.
 */
public class SFCheckUtil {

    /** A mainland mobile number: 11 digits starting with 13..19. */
    public static boolean CheckMobile(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** An integer or decimal number, optionally negative ("12", "-3.5"). */
    public static boolean isNumberDecimal(String str) {
        return str != null && str.matches("^-?\\d+(\\.\\d+)?$");
    }
}
