/*
 * Asks for a one-to-five star rating and acts on it. Star taps set rating and call updateStars,
 * which refreshes the star images, the submit label and the Lottie progress. Submit with 4 or 5
 * opens the store page and marks the app rated, with 1 to 3 opens an email chooser addressed to
 * support, and with no rating shakes the stars. The later button and the feedback path dismiss the
 * dialog, and with closeActivityOnExit they also finish the activity.
 */
package com.bralazo.color.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.ColorAppManager;

public class SmartRateDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final boolean closeActivityOnExit;
    /**
     * Index i holds the view for star i+1; initViews fills the array.
     */
    private final ImageView[] stars = new ImageView[5];
    private ViewGroup ratingBar;
    private TextView submitButton;
    /**
     * 0 means no star has been chosen yet; taps set 1 to 5.
     */
    private int rating;
    private LottieAnimationView lottieView;


    public SmartRateDialog(Activity activity, boolean closeActivityOnExit) {
        super(activity);
        this.activity = activity;

        this.closeActivityOnExit = closeActivityOnExit;

        // Content is set before initViews so the findViewById calls there find the views.
        setContentView(R.layout.dialog_smart_rate);
        initViews();
        ratingBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));
        rating = 0;
    }


    /**
     * Initialize all view
     */
    private void initViews() {
        submitButton = findViewById(R.id.tv_submit);
        TextView laterButton = findViewById(R.id.tv_later);
        lottieView = findViewById(R.id.lottie);
        // Starts the animation at its final frame; after the first star tap the progress follows
        // rating / 5.
        lottieView.setProgress(1);
        ratingBar = findViewById(R.id.scaleRatingBar);


        submitButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        ImageView star1 = findViewById(R.id.star_1);
        ImageView star2 = findViewById(R.id.star_2);
        ImageView star3 = findViewById(R.id.star_3);
        ImageView star4 = findViewById(R.id.star_4);
        ImageView star5 = findViewById(R.id.star_5);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        stars[0] = star1;
        stars[1] = star2;
        stars[2] = star3;
        stars[3] = star4;
        stars[4] = star5;
    }

    private void updateStars() {
        for (int i = 0; i < stars.length; i++) {
            // Stars below the rating are shown filled: rating 3 fills indices 0 to 2 and blurs 3
            // and 4.
            if (i < rating) {
                stars[i].setImageResource(R.drawable.ic_star_normal);
            } else {
                stars[i].setImageResource(R.drawable.ic_star_blur);
            }
        }

        // The label switch at 4 matches the store-versus-feedback split in onClick.
        if (rating < 4) {
            submitButton.setText(R.string.rating_dialog_feedback_title);
        } else {
            submitButton.setText(R.string.rating_dialog_submit);
        }

        // Float division, so rating 3 gives progress 0.6 and rating 5 gives 1.
        lottieView.setProgress(rating / 5.0f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_later) {
            // With closeActivityOnExit the whole activity is finished as well as the dialog
            // dismissed.
            if (closeActivityOnExit) {
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (id == R.id.tv_submit) {
            // The store path dismisses but never finishes the activity, even with
            // closeActivityOnExit.
            if (rating >= 4) {
                // open app in google play.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                ColorAppManager.getInstance().setAppRated(true);
                dismiss();
            } else if (rating > 0) {
                // send feedback by email
                String[] email = {getContext().getString(R.string.support_email)};
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, email);
                activity.startActivity(Intent.createChooser(sendIntent, "Send Email"));

                if (closeActivityOnExit) {
                    dismiss();
                    activity.finish();
                } else {
                    dismiss();
                }
            } else {
                // With no rating, the dialog stays open and the star row shakes again.
                ratingBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));
            }
        } else if (id == R.id.star_1) {
            rating = 1;
            updateStars();
        } else if (id == R.id.star_2) {
            rating = 2;
            updateStars();
        } else if (id == R.id.star_3) {
            rating = 3;
            updateStars();
        } else if (id == R.id.star_4) {
            rating = 4;
            updateStars();
        } else if (id == R.id.star_5) {
            rating = 5;
            updateStars();
        }
    }
}
