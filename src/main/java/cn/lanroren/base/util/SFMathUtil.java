package cn.lanroren.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers.
 */
public class SFMathUtil {

    /** Rounds half up to the given number of decimals, e.g. round(2.345, 1) = 2.3. */
    public static Double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
