// ArithUtils: exact decimal arithmetic for rates and money shown in the data screens. doubles go
// through BigDecimal (from their shortest decimal text), so 0.2857 * 100 is 28.57, not 28.569999...
package com.solvevex.weixiaobao.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ArithUtils {

    private ArithUtils() {
    }

    /** v1 * v2, exact. */
    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * v1 / v2 rounded half-up to {@code scale} decimal places, e.g. div(12345, 100.0, 2) = 123.45 and
     * div(1, 3, 4) = 0.3333. A zero divisor gives 0 (an empty day has no rate).
     *
     * @throws IllegalArgumentException when scale is negative
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        if (v2 == 0) {
            return 0;
        }
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The ratio v1 / v2 as a percentage: the ratio is rounded half-up to {@code scale} places first,
     * then multiplied by 100, e.g. div2(3, 7, 4) = 42.86 and div2(1, 8, 2) = 13.0. A zero divisor
     * gives 0.
     */
    public static double div2(double v1, double v2, int scale) {
        return mul(div(v1, v2, scale), 100);
    }
}
