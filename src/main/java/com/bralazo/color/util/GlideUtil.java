package com.bralazo.color.util;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 使用Glide的工具类
 */
public final class GlideUtil {

    /**
     * Throws ClassCastException unless Glide is set up to return GlideRequestManager.
     */
    public  static GlideRequestManager getRequestManager(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager getRequestManagerFromContext(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
