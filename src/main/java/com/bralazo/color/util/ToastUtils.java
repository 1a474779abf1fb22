/*
 * Shows Android toasts, either through a Context the caller passes or through the application
 * context kept by init, which the Context-free show and its two aliases use.
 */
package com.bralazo.color.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {

    private static Context appContext;

    /**
     * Must run before the methods that take no Context; FunColorApp calls it at start.
     */
    public static void init(Context context) {
        // Keeping the application context lets later toasts run without any screen's context.
        appContext = context.getApplicationContext();
    }

    public static void show(String msg, int duration) {
        Toast.makeText(appContext, msg, duration).show();
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg, int duration) {
        show(msg, duration);
    }

    public static void showWithDuration(String msg, int duration) {
        show(msg, duration);
    }
}
