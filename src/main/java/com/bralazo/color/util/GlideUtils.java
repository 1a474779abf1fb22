package com.bralazo.color.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Glide checks and loads into an ImageView through GlideUtil's request manager.
 */
public class GlideUtils {

    /**
     * Record images are rewritten under the same path as the user paints, so loads skip both
     * caches to show the current file.
     */
    private static final RequestOptions NO_CACHE = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true);

    /**
     * Glide refuses loads for a destroyed activity.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * An activity context must be a valid activity; any other non-null context is valid.
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return isActivityValid((Activity) context);
        }
        return true;
    }

    public static boolean canLoad(Context context) {
        return isContextValid(context);
    }

    /**
     * path is a URL or a file path. Nothing is loaded while the view's context is not valid.
     */
    public static void loadImage(String path, ImageView imageView) {
        if (isContextValid(imageView.getContext())) {
            GlideUtil.getRequestManager(imageView.getContext()).load(path).apply(NO_CACHE).into(imageView);
        }
    }

    public static void loadPath(String path, ImageView imageView) {
        loadImage(path, imageView);
    }

    public static void loadFile(File file, ImageView imageView) {
        if (isContextValid(imageView.getContext())) {
            GlideUtil.getRequestManager(imageView.getContext()).load(file).apply(NO_CACHE).into(imageView);
        }
    }
}
