/*
 * Shows one of three full-screen popups over the activity, all built from the dialog_reward_popup
 * layout, and reports taps to a RewardPopupListener. showRewardPopup offers a video button, a VIP
 * button and a remove-ads button; showCollectionPopup and showSimplePopup hide remove-ads, relabel
 * the VIP button and place icons after the text. Each show call stores withVideo in videoReward
 * and replaces popupWindow, which onClick and dismissPopup then act on. onClick maps close, watch,
 * vip and remove_ads to listener calls, and closeOnAction decides whether the three action buttons
 * also close the window.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.util.GlideUtil;
import com.bralazo.color.util.GlideUtils;
import com.bralazo.color.util.ScreenUtil;

public class RewardPopup implements View.OnClickListener {

    private final Activity activity;
    private PopupWindow popupWindow;
    /**
     * Holds withVideo from the latest show call; onClick passes it to onWatch and onBuy.
     */
    private boolean videoReward = false;
    private RewardPopupListener listener;
    /**
     * Only the watch, vip and remove_ads taps consult this flag; close always dismisses. The
     * one-argument constructor keeps it true.
     */
    private boolean closeOnAction = true;

    public RewardPopup(Activity activity) {
        this.activity = activity;
    }

    public RewardPopup(Activity activity, boolean closeOnAction) {
        this.activity = activity;
        this.closeOnAction = closeOnAction;
    }

    /**
     * Does nothing when no popup has been shown or it is already closed, and makes no listener
     * call.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface RewardPopupListener {
        void onClose();

        void onWatch(boolean withVideo);

        void onBuy(boolean withVideo);

        void onRemoveAds();
    }

    public void setListener(RewardPopupListener listener) {
        this.listener = listener;
    }

    /**
     * previewUrl must not be null, since startsWith is called on it below.
     */
    public void showRewardPopup(String previewUrl, boolean withVideo) {
        this.videoReward = withVideo;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View close = contentView.findViewById(R.id.close);
        View watch = contentView.findViewById(R.id.watch);
        TextView vip = contentView.findViewById(R.id.vip);
        TextView name = contentView.findViewById(R.id.name);
        ImageView image = contentView.findViewById(R.id.image);
        TextView buttonText = contentView.findViewById(R.id.bt_text);

        // Watch is hidden without video, so onWatch is only reached with videoReward true.
        watch.setVisibility(withVideo ? View.VISIBLE : View.GONE);

        if (withVideo) {
            name.setText(R.string.GetPictureMsg);
            buttonText.setText(R.string.WatchBtn);
            int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
            // Icons here go at the start of the text, unlike the two other variants, which put
            // them at the end.
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            buttonText.setCompoundDrawables(drawable, null, null, null);
            buttonText.setCompoundDrawablePadding(drawablePadding);
        } else {
            name.setText(R.string.NoAdsMsg);
            buttonText.setText(R.string.free_trial);
        }

        int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
        // setCompoundDrawables uses the drawable's current bounds, so setBounds sets them to its
        // intrinsic size first.
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_vip_dialog);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        vip.setCompoundDrawables(drawable, null, null, null);
        vip.setCompoundDrawablePadding(drawablePadding);

        // Creates a full-screen window with a translucent black background behind the content and
        // allows outside touches.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // remote images go through Glide, local ones through the helper
        if (previewUrl.startsWith("http")) {
            // startsWith("http") also matches https. The load is skipped when the activity fails
            // isActivityValid, which leaves the image empty.
            if (GlideUtils.isActivityValid(activity)) {
                GlideUtil.getRequestManager(activity).load(previewUrl).into(image);
            }
        } else {
            // Anything else, such as a local path, goes to the GlideUtils helper, which is called
            // here without the activity check.
            GlideUtils.loadImage(previewUrl, image);
        }

        close.setOnClickListener(this);
        watch.setOnClickListener(this);
        vip.setOnClickListener(this);

        // Only this variant wires remove_ads; the others hide it and never attach a listener.
        View removeAds = contentView.findViewById(R.id.remove_ads);
        removeAds.setOnClickListener(this);
    }

    /**
     * Unlike showRewardPopup, this always loads the preview through the activity's request
     * manager, whatever its scheme, and keeps remove_ads hidden.
     */
    public void showCollectionPopup(String previewUrl, boolean withVideo) {
        this.videoReward = withVideo;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View close = contentView.findViewById(R.id.close);
        View watch = contentView.findViewById(R.id.watch);
        TextView vip = contentView.findViewById(R.id.vip);
        TextView name = contentView.findViewById(R.id.name);
        ImageView image = contentView.findViewById(R.id.image);
        TextView buttonText = contentView.findViewById(R.id.bt_text);

        watch.setVisibility(withVideo ? View.VISIBLE : View.GONE);
        View removeAds = contentView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);
        // Replaces the VIP view's layout text with BuyNow.
        vip.setText(R.string.BuyNow);

        if (withVideo) {
            name.setText(R.string.reward_for_collection);
            buttonText.setText(R.string.WatchBtn);
            int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Putting the drawable in the third slot places the video icon after the text.
            buttonText.setCompoundDrawables(null, null, drawable, null);
            buttonText.setCompoundDrawablePadding(drawablePadding);
        } else {
            // Without video, buttonText keeps whatever text the layout gives it.
            name.setText(R.string.no_ad_for_collection);
        }

        // The VIP icon is also placed after the text, 8 dp away.
        int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_vip_dialog);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        vip.setCompoundDrawables(null, null, drawable, null);
        vip.setCompoundDrawablePadding(drawablePadding);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);


        // The image loads after the popup is shown, and only while isActivityValid holds.
        if (GlideUtils.isActivityValid(activity)) {
            GlideUtil.getRequestManager(activity).load(previewUrl).into(image);
        }
        close.setOnClickListener(this);
        watch.setOnClickListener(this);
        vip.setOnClickListener(this);
    }

    /**
     * Builds the same content, texts, icons and wiring as showCollectionPopup; the two differ only
     * in name.
     */
    public void showSimplePopup(String previewUrl, boolean withVideo) {
        this.videoReward = withVideo;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward_popup, null);
        View close = contentView.findViewById(R.id.close);
        View watch = contentView.findViewById(R.id.watch);
        TextView vip = contentView.findViewById(R.id.vip);
        TextView name = contentView.findViewById(R.id.name);
        ImageView image = contentView.findViewById(R.id.image);
        TextView buttonText = contentView.findViewById(R.id.bt_text);

        watch.setVisibility(withVideo ? View.VISIBLE : View.GONE);
        View removeAds = contentView.findViewById(R.id.remove_ads);
        removeAds.setVisibility(View.GONE);
        vip.setText(R.string.BuyNow);

        if (withVideo) {
            name.setText(R.string.reward_for_collection);
            buttonText.setText(R.string.WatchBtn);
            int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_video);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            buttonText.setCompoundDrawables(null, null, drawable, null);
            buttonText.setCompoundDrawablePadding(drawablePadding);
        } else {
            name.setText(R.string.no_ad_for_collection);
        }

        int drawablePadding = ScreenUtil.dp2px(activity, 8.0F);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_vip_dialog);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        vip.setCompoundDrawables(null, null, drawable, null);
        vip.setCompoundDrawablePadding(drawablePadding);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);


        if (GlideUtils.isActivityValid(activity)) {
            GlideUtil.getRequestManager(activity).load(previewUrl).into(image);
        }
        close.setOnClickListener(this);
        watch.setOnClickListener(this);
        vip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are read by view id, so the same handler serves whichever show method built the
        // current content.
        int id = v.getId();
        if (id == R.id.close) {
            // Close ignores closeOnAction and always dismisses before onClose.
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        } else if (id == R.id.watch) {
            if (popupWindow != null) {
                // With closeOnAction false the popup stays visible, yet onClose is still called
                // first. For example, a watch tap then yields onClose followed by
                // onWatch(videoReward) while the window is open.
                if (closeOnAction) {
                    popupWindow.dismiss();
                }
                // With no listener, the tap only dismisses (when closeOnAction is set) and nothing
                // is reported.
                if (listener != null) {
                    listener.onClose();
                    listener.onWatch(videoReward);
                }
            }
        } else if (id == R.id.vip) {
            if (popupWindow != null) {
                // Follows the same pattern as watch: an optional dismiss, then onClose, then onBuy
                // with the stored flag.
                if (closeOnAction) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onClose();
                    listener.onBuy(videoReward);
                }
            }
        } else if (id == R.id.remove_ads) {
            // Reachable only from showRewardPopup content, the one variant where remove_ads is
            // visible and wired.
            if (popupWindow != null) {
                if (closeOnAction) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onClose();
                    listener.onRemoveAds();
                }
            }
        }
    }
}
