/*
 * Decides what a tap on a picture does: open the share screen, open the colouring screen at once,
 * show an interstitial first, offer the reward dialog, spend a stored free unlock, or send the
 * user to the subscription screen. unlockOrOpen and unlockOrOpenByType choose from the progress
 * record, VIP and remove-ads status, the unlock type and stored unlocks, ending in the private
 * open or purchase helpers. The item is kept in a static field that ad callbacks read later, so
 * both entry points set it before anything else.
 */
package com.bralazo.color.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.ads.applovin.InterstitialAdHelper;
import com.bralazo.color.ads.applovin.RewardedAdHelper;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.SvgDownloadManager;
import com.bralazo.color.view.dialog.RewardPopup;

public class UnlockHelper {
    private Activity activity;
    private BillingApi billingHelper;
    private InterstitialAdHelper interstitialLoader;
    private RewardedAdHelper rewardLoader;
    private AdCallback adCallback;
    /**
     * rewardPending means the reward arrived before the ad closed, interstitialPending that the ad
     * closed first; whichever callback comes second sees the other's flag and opens the picture.
     */
    private boolean rewardPending = false;
    private boolean interstitialPending = false;
    /**
     * Static, so it is shared by every UnlockHelper; a newer call to either entry point replaces
     * the item that a still-showing ad will open.
     */
    private static ItemInfo currentItem;

    public UnlockHelper(Activity activity) {
        this.activity = activity;
        this.billingHelper = ColorAppManager.getInstance().getBillingService();
        // VIP and remove-ads users get no interstitial loader, so it stays null and showAdThenOpen
        // opens directly.
        if (!ColorAppManager.getInstance().isVip() && !ColorAppManager.getInstance().isRemoveAds()) {
            interstitialLoader = InterstitialAdHelper.getInstance(activity);
        }
        // Remove-ads users still get reward ads; only VIP users have no reward loader and no
        // callback, which makes showUnlockDialog return at once.
        if (!ColorAppManager.getInstance().isVip()) {
            rewardLoader = RewardedAdHelper.getInstance(activity);
            // The picture opens only after both the reward and the hide callback have arrived, in either order
            adCallback = new AdCallback() {
                @Override
                public void onHidden() {
                    if (rewardPending) {
                        if (currentItem != null) {
                            openSvgDirectly();
                        }
                        rewardPending = false;
                    } else {
                        // If the ad closes without a reward, this flag stays set and nothing opens
                        // until onWatch clears it before the next ad.
                        interstitialPending = true;
                    }
                }

                @Override
                public void onRewarded() {
                    if (interstitialPending) {
                        if (currentItem != null) {
                            openSvgDirectly();
                        }
                        interstitialPending = false;
                    } else {
                        rewardPending = true;
                    }
                }
            };
        }
    }

    /**
     * Shows the reward dialog with the preview at path; its buttons lead to the weekly
     * subscription, a rewarded ad or the remove-ads purchase, and closing does nothing.
     */
    private void showUnlockDialog(String path) {
        if (rewardLoader == null) return;
        boolean rewardReady = rewardLoader == null ? false : rewardLoader.isReady();
        RewardPopup rewardPopup = new RewardPopup(activity);
        rewardPopup.setListener(new RewardPopup.RewardPopupListener() {
            @Override
            public void onBuy(boolean isVip) {
                purchaseProduct("com.chuanmo.android.funcolor.one.week");
            }

            @Override
            public void onWatch(boolean isSuccess) {
                if (isSuccess) {
                    // Both flags are cleared before the ad starts, so a flag left from an earlier
                    // ad cannot open the picture on the first callback.
                    interstitialPending = false;
                    rewardPending = false;
                    rewardLoader.showAd(activity, adCallback);
                    // The download starts while the ad plays, so it is already under way when the
                    // callbacks open the picture.
                    SvgDownloadManager.getInstance().startTask(currentItem);
                } else {
                    openSubscription();
                }
            }

            @Override
            public void onRemoveAds() {
                purchaseRemoveAds();
            }

            @Override
            public void onClose() {

            }
        });
        rewardPopup.showRewardPopup(path, rewardReady);
    }

    private void openSubscription() {
        Intent subIntent = new Intent(activity, SubActivity.class);
        subIntent.putExtra("ringName", "");
        activity.startActivity(subIntent);
    }

    /**
     * Starts the download and opens either at once or when the interstitial closes; VIP,
     * remove-ads or a missing loader skip the ad entirely.
     */
    private void showAdThenOpen() {
        if (interstitialLoader == null || ColorAppManager.getInstance().isVip() || ColorAppManager.getInstance().isRemoveAds()) {
            openSvgActivity();
            return;
        }
        SvgDownloadManager.getInstance().startTask(currentItem);
        boolean adReady = interstitialLoader == null ? false : interstitialLoader.isReady();
        // An ad not loaded yet, or a skip decided by ColorAppManager, opens the picture without
        // waiting for any ad.
        if (!adReady || ColorAppManager.getInstance().shouldSkipAdShow()) {
            openSvgDirectly();
        } else {
            interstitialLoader.showAd(new AdCallback() {
                @Override
                public void onHidden() {
                    if (currentItem != null) {
                        openSvgDirectly();
                    }
                }
            });
        }
    }

    /**
     * Starts the download before opening; the ad paths call openSvgDirectly instead because they
     * have started it already.
     */
    private void openSvgActivity() {
        SvgDownloadManager.getInstance().startTask(currentItem);
        openSvgDirectly();
    }

    private void openSvgDirectly() {
        SvgActivity.start(activity, currentItem);
    }

    private void openShareActivity() {
        ShareActivity.start(activity, currentItem);
    }

    private void purchaseRemoveAds() {
        if (this.billingHelper != null) {
            billingHelper.buy(activity, "com.chuanmo.android.funcolor.removeads");
        }
    }

    private void purchaseProduct(String sku) {
        if (TextUtils.isEmpty(sku)) return;
        if (this.billingHelper != null) {
            billingHelper.buySub(activity, sku);
        }
    }

    /**
     * Checks run in this order: a finished record opens sharing, any saved progress goes through
     * showAdThenOpen, then VIP, then the unlock type; a null or unknown type falls to the last
     * branch.
     */
    public void unlockOrOpen(ItemInfo item, Record record) {
        currentItem = item;
        String type = item.Unlock_type_android;
        if (record != null && record.isCurrentComplete()) {
            openShareActivity();
        } else if (record != null && record.getProgressSize() > 0) {
            showAdThenOpen();
        } else if (ColorAppManager.getInstance().isVip()) {
            openSvgActivity();
        } else if ("iap".equalsIgnoreCase(type)) {
            if (ColorAppManager.getInstance().isUnlocked(item.Uuid)) {
                openSvgActivity();
            } else if (ColorAppManager.getInstance().hasRemainingUnlocks() && !ColorAppManager.getInstance().isUnlocked(item.Uuid)) {
                // Spends one stored free unlock: the count drops by one, the id joins the bean's
                // list and the unlocked set, and the bean is saved as JSON before opening.
                UnlockPicBean bean = ColorAppManager.getInstance().getUnlockInfoBean();
                bean.remain = bean.remain - 1;
                if (bean.uuids != null) {
                    bean.uuids.add(item.Uuid);
                }
                ColorAppManager.getInstance().addUnlockedId(item.Uuid);
                ColorAppManager.getInstance().saveUnlockInfo(new Gson().toJson(bean));
                openSvgActivity();
            } else {
                openSubscription();
            }
        } else if ("ad".equalsIgnoreCase(type)) {
            if (ColorAppManager.getInstance().isRemoveAds()) {
                openSvgActivity();
            } else if (ColorAppManager.getInstance().isUnlocked(item.Uuid)) {
                showAdThenOpen();
            } else {
                // The reward dialog appears when a rewarded ad is loaded or the SvgActivity flag
                // forces it; otherwise the picture opens behind an interstitial without being
                // unlocked.
                if ((rewardLoader != null && rewardLoader.isReady()) || SvgActivity.forceUnlockDialog) {
                    // Without a record the preview comes from the item's large cover URL,
                    // otherwise from the record's saved image.
                    String path = record == null ? HttpUtil.buildUrl(item.Art_cover_preview_l) : record.getImgPath();
                    showUnlockDialog(path);
                } else {
                    showAdThenOpen();
                }
            }
        } else {
            if (ColorAppManager.getInstance().isRemoveAds()) {
                openSvgActivity();
            } else {
                showAdThenOpen();
            }
        }
    }

    /**
     * Same decision as unlockOrOpen, but the unlock type comes from the int argument: 1 maps to
     * free, any other value to ad.
     */
    public void unlockOrOpenByType(final ItemInfo item, Record record, int type) {
        currentItem = item;
        String unlockType = type == 1 ? "free" : "ad";
        if (record != null && record.isCurrentComplete()) {
            openShareActivity();
        } else if (record != null && record.getProgressSize() > 0) {
            showAdThenOpen();
        } else if (type > 1) {
            if (ColorAppManager.getInstance().isVip()) {
                openSvgActivity();
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                if (ColorAppManager.getInstance().isUnlocked(item.Uuid)) {
                    openSvgActivity();
                } else if (ColorAppManager.getInstance().hasRemainingUnlocks() && !ColorAppManager.getInstance().isUnlocked(item.Uuid)) {
                    UnlockPicBean bean = ColorAppManager.getInstance().getUnlockInfoBean();
                    bean.remain = bean.remain - 1;
                    if (bean.uuids != null) {
                        bean.uuids.add(item.Uuid);
                    }
                    ColorAppManager.getInstance().addUnlockedId(item.Uuid);
                    ColorAppManager.getInstance().saveUnlockInfo(new Gson().toJson(bean));
                    openSvgActivity();
                } else {
                    openSubscription();
                }
            } else if ("ad".equalsIgnoreCase(unlockType)) {
                if (ColorAppManager.getInstance().isRemoveAds()) {
                    openSvgActivity();
                } else if (ColorAppManager.getInstance().isUnlocked(item.Uuid)) {
                    showAdThenOpen();
                } else {
                    if ((rewardLoader != null && rewardLoader.isReady()) || SvgActivity.forceUnlockDialog) {
                        String path = record == null ? HttpUtil.buildUrl(item.Art_cover_preview_l) : record.getImgPath();
                        showUnlockDialog(path);
                    } else {
                        showAdThenOpen();
                    }
                }
            } else {
                if (ColorAppManager.getInstance().isRemoveAds()) {
                    openSvgActivity();
                } else {
                    showAdThenOpen();
                }
            }
        } else {
            // Type 1 or lower skips every unlock check and goes through showAdThenOpen, which
            // itself leaves out the ad for VIP and remove-ads users.
            showAdThenOpen();
        }
    }
}
