/*
 * Builds a dialog that shows an artwork preview and three icon actions whose meaning depends on
 * whether the artwork is finished: a finished one gets Restart, Share and Delete, an unfinished
 * one gets Continue, Restart and Delete. The constructor inflates the layout, sets icons and
 * labels, starts loading the preview and wraps the view in a BaseDialog; showDialog then displays
 * it. Tapping an icon dismisses the dialog and calls the matching listener method. Any dismissal
 * also reports onDismiss through the dialog's dismiss listener.
 */
package com.bralazo.color.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.util.GlideUtils;
import com.bralazo.color.view.BaseDialog;
import com.makeramen.roundedimageview.RoundedImageView;

public class MyArtDialog implements View.OnClickListener {
    private RoundedImageView preview;
    private BaseDialog dialog;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private MyArtListener listener;
    /**
     * Chooses both the labels set in the constructor and the slot-to-callback mapping in onClick,
     * so the two must stay in step.
     */
    private boolean isFinished;

    public MyArtDialog(Context context, boolean isFinished, String previewUrl, MyArtListener listener) {
        this.listener = listener;
        this.isFinished = isFinished;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.dialog_my_art, null);
        firstText = contentView.findViewById(R.id.tv1);
        secondText = contentView.findViewById(R.id.tv2);
        thirdText = contentView.findViewById(R.id.tv3);
        firstIcon = contentView.findViewById(R.id.iv1);
        secondIcon = contentView.findViewById(R.id.iv2);
        thirdIcon = contentView.findViewById(R.id.iv3);

        preview = contentView.findViewById(R.id.image);

        if (isFinished) {
            firstIcon.setImageResource(R.drawable.restar);
            secondIcon.setImageResource(R.drawable.my_art_share);
            thirdIcon.setImageResource(R.drawable.delete);
            firstText.setText(R.string.Restart);
            secondText.setText(R.string.ShareBtn);
            thirdText.setText(R.string.Delete);
        } else {
            firstIcon.setImageResource(R.drawable.ic_continue);
            secondIcon.setImageResource(R.drawable.restar);
            thirdIcon.setImageResource(R.drawable.delete);
            firstText.setText(R.string.Continue);
            secondText.setText(R.string.Restart);
            thirdText.setText(R.string.Delete);
        }
        // Only the icons get this click handler; the text views get none.
        firstIcon.setOnClickListener(this);
        secondIcon.setOnClickListener(this);
        thirdIcon.setOnClickListener(this);

        // Preview loading starts before the dialog is built or shown.
        GlideUtils.loadImage(previewUrl, preview);

        dialog = new BaseDialog(context);
        dialog.setContentView(contentView);
        // Reads the field at dismiss time and guards against a null listener.
        dialog.setOnDismissListener(di -> {
            if (this.listener != null) {
                this.listener.onDismiss();
            }
        });

    }

    public interface MyArtListener {
        void onShare();

        void onRestart();

        void onContinue();

        void delete();

        void onDismiss();
    }

    private void hideDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps do nothing at all and the dialog stays open.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        // The middle slot differs by state: iv2 means share for a finished artwork but restart for
        // an unfinished one, while iv3 is delete in both.
        if (isFinished) {
            if (id == R.id.iv1) {
                hideDialog();
                listener.onRestart();
            } else if (id == R.id.iv2) {
                hideDialog();
                listener.onShare();
            } else if (id == R.id.iv3) {
                hideDialog();
                listener.delete();
            }
        } else {
            if (id == R.id.iv1) {
                hideDialog();
                listener.onContinue();
            } else if (id == R.id.iv2) {
                hideDialog();
                listener.onRestart();
            } else if (id == R.id.iv3) {
                hideDialog();
                listener.delete();
            }
        }
    }
}
