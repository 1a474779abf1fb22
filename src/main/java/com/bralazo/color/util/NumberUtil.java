/*
 * Returns {remainder, divisor minus quotient}; for 7 and 3: quotient 2, remainder 1, result {1,
 * 1}.
 */
package com.bralazo.color.util;

public class NumberUtil {
    public static int[] quotientRemainder(int dividend, int divisor) {
        int quotient = (int) (dividend * 1.0f / divisor);
        int remainder = dividend - quotient * divisor;
        return new int[]{remainder, divisor - quotient};
    }
}
