// Stand-in for Google Mobile Ads' BaseAdView (com.google.android.gms.ads): no ads service here. The banner
// loads at once and shows a grey box with the word "Ad" at the set size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    /** The stand-in serves the same placeholder for every unit. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(placeholder, new LayoutParams((int) (adSize.getWidth() * density),
                        (int) (adSize.getHeight() * density)));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
