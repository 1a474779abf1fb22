package com.bralazo.color.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.chuanmo.android.funcolor.R;

/**
 * Paint-bucket button: a full bucket while a fill is available, an empty one otherwise.
 */
public class BucketImageView extends AppCompatImageView {

    public BucketImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvailable(boolean available) {
        setImageResource(available ? R.drawable.bucket_fill : R.drawable.bucket_empty);
    }
}
