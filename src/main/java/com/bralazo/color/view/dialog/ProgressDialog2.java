/*
 * A dialog in the FunProgressDialog theme that shows the dialog_progress layout and plays the
 * splash_loading animation on its image every time it is shown.
 */
package com.bralazo.color.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.chuanmo.android.funcolor.R;

public class ProgressDialog2 extends Dialog {

    private ImageView loadingImage;

    public ProgressDialog2(Context context) {
        this(context, R.style.FunProgressDialog);
    }

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        loadingImage = findViewById(R.id.progressBar);
    }

    @Override
    public void show() {
        super.show();
        // On the first show, super.show runs onCreate, so the image has been found by now.
        // Clearing first makes each later show restart the animation from its start.
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            Animation loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.splash_loading);
            loadingImage.startAnimation(loadingAnim);
        }
    }
}
