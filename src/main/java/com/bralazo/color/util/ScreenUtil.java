package com.bralazo.color.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

    /**
     * Rounds to the nearest pixel. For example, 24dp at density 3 gives 72.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * first is the width and second the height, both in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
