package com.bralazo.color.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.ColorAppManager;

/**
 * Offers the picture-unlock pack ("unlock.pic", 5 unlocks) at ColorAppManager.defaultPrice, the
 * price MainActivity fetched from the store (or the fallback). Buying closes the dialog and hands
 * the purchase to the listener; close only dismisses.
 */
public class UnlockPicDialog extends Dialog implements View.OnClickListener {

    private OnUnlockPicsListener listener;

    public UnlockPicDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_pic);
        TextView price = findViewById(R.id.price);
        price.setText(ColorAppManager.defaultPrice);
        findViewById(R.id.action).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    public void setOnPurchaseUnlockPicsListener(OnUnlockPicsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.action && listener != null) {
            listener.onPurchase();
        }
    }

    public interface OnUnlockPicsListener {
        void onPurchase();
    }
}
