package com.bralazo.color.util;

public class NumberUtil {
    /**
     * Returns {remainder, divisor minus quotient}; for example 10 and 3 give {1, 0}.
     */
    public static int[] quotientRemainder(int data, int iPghotoCount) {
        int iGroupCount = (int) (data * 1.0f / iPghotoCount);
        int iRemainderCount = data - iGroupCount * iPghotoCount;
        return new int[]{iRemainderCount, iPghotoCount - iGroupCount};
    }
}
