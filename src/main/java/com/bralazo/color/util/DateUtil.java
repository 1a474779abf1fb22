/*
 * Reports whether two epoch-millisecond times fall on the same calendar day, using the default
 * time zone and calendar.
 */
package com.bralazo.color.util;

import java.util.Calendar;

public class DateUtil {
    public static boolean isSameDay(long timeA, long timeB) {
        Calendar calA = Calendar.getInstance();
        Calendar calB = Calendar.getInstance();
        calA.setTimeInMillis(timeA);
        calB.setTimeInMillis(timeB);
        return calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR)
                && calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR);
    }
}
