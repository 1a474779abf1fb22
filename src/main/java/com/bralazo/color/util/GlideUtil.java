/*
 * Casts Glide.with(context) to the app's GlideRequestManager; the two methods behave identically.
 */
package com.bralazo.color.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 使用Glide的工具类
 */
public final class GlideUtil {

    /**
     * Glide builds GlideRequestManager through com.bumptech.glide.GeneratedAppGlideModuleImpl.
     */
    public  static GlideRequestManager getRequestManager(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager getRequestManagerFromContext(Context context) {
        // Identical to getRequestManager; the cast throws ClassCastException if Glide builds a
        // plain RequestManager.
        return (GlideRequestManager) Glide.with(context);
    }
}
