/*
 * Shows a full-screen popup over the activity with a title, a name line, an optional action button
 * and a VIP tip line, then reports taps to a callback. showEditDialog inflates fresh content on
 * every call, stores withVideo and replaces the popupWindow field. onClick closes that window and
 * forwards the tap, passing the stored withVideo back. setCallback must be called before a tap for
 * anything to be reported.
 */
package com.bralazo.color.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.util.ScreenUtil;

public class RewardEditPopup implements View.OnClickListener {

    private final Activity activity;
    private PopupWindow popupWindow;
    private RewardEditCallback callback;

    /**
     * Holds the value from the latest showEditDialog call, which is echoed back in onConfirm and
     * onSubscribe.
     */
    private boolean withVideo;

    public RewardEditPopup(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(RewardEditCallback callback) {
        this.callback = callback;
    }

    public void showEditDialog(String msg, String nameText, String buttonLabel, String vipTips, boolean withVideo) {
        this.withVideo = withVideo;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_edit, null);
        View close = contentView.findViewById(R.id.close);
        TextView title = contentView.findViewById(R.id.title);
        TextView name = contentView.findViewById(R.id.name);
        TextView buttonText = contentView.findViewById(R.id.bt_text);
        View action = contentView.findViewById(R.id.action);
        TextView tipInfo = contentView.findViewById(R.id.tip_info);

        // Because action is hidden without video, onConfirm can only be called with withVideo true.
        action.setVisibility(withVideo ? View.VISIBLE : View.GONE);

        // Texts are set as given; a null value leaves its field empty.
        title.setText(msg);
        name.setText(nameText);
        tipInfo.setText(vipTips);

        // Both branches set the same label; only the video case adds a video icon on the left.
        if (withVideo) {
            buttonText.setText(buttonLabel);
            int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
            // setCompoundDrawables draws with the bounds the drawable already has, so they are set
            // to its intrinsic size first; with empty bounds nothing would be drawn.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            buttonText.setCompoundDrawables(drawable, null, null, null);
            buttonText.setCompoundDrawablePadding(drawablePadding);
        } else {
            buttonText.setText(buttonLabel);
        }

        // The VIP icon goes on the tip line in both cases, 8 dp from its text.
        int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_vip_dialog);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tipInfo.setCompoundDrawables(drawable, null, null, null);
        tipInfo.setCompoundDrawablePadding(drawablePadding);

        // MATCH_PARENT in both directions lets the translucent black background cover the whole
        // screen behind the content.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        // No dismiss listener is set on the window, so only the three click handlers report
        // onDismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Wires the views of this call's content, all routed to the single onClick.
        close.setOnClickListener(this);
        action.setOnClickListener(this);
        tipInfo.setOnClickListener(this);
    }

    public interface RewardEditCallback {
        void onDismiss();

        void onConfirm(boolean withVideo);

        void onSubscribe(boolean withVideo);
    }

    @Override
    public void onClick(View v) {
        // Each button dismisses first and then calls onDismiss. For action and tip, the specific
        // callback comes after onDismiss.
        if (v.getId() == R.id.close) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        } else if (v.getId() == R.id.action) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onDismiss();
                    callback.onConfirm(withVideo);
                }
            }
        } else if (v.getId() == R.id.tip_info) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onDismiss();
                    callback.onSubscribe(withVideo);
                }
            }
        }
    }
}
