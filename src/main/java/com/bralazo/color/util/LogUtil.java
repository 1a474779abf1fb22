/*
 * Wraps android.util.Log so each call writes only while the static enabled flag is true. debug and
 * error use the fixed FunColor tag, and the other methods take a caller tag at info level.
 */
package com.bralazo.color.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    private static boolean enabled;

    public static void debug(String msg) {
        if(enabled) {
            Log.d("FunColor", msg);
        }
    }

    public static void info(String tag, String msg) {
        if(enabled) {
            Log.i(tag, msg);
        }
    }

    public static void error(String message) {
        if(enabled) {
            Log.e("FunColor", message);
        }
    }

    public static void logNotice(String tag, String msg) {
        if(enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logDetail(String tag, String msg) {
        if(enabled) {
            Log.i(tag, msg);
        }
    }

}
