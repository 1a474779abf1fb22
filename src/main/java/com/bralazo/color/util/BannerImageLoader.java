/*
 * Image loader for the banner widget that loads each slide's image through the app's Glide request
 * manager with a rectangular placeholder.
 */
package com.bralazo.color.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.chuanmo.android.funcolor.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // When the context check fails, nothing is requested and the view keeps whatever it
        // already shows.
        if (GlideUtils.isContextValid(context)) {
            Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.bg_placeholder_rectangle);
            GlideUtil.getRequestManagerFromContext(context)
                    .load(path)
                    .placeholder(placeholder)
                    .into(imageView);
        }
    }
}
