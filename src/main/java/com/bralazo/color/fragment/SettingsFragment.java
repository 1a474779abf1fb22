/*
 * Builds the settings page: initView binds the layout's cards, toggles and billing listener, every
 * tap goes through onClick, and the VIP-dependent views are refreshed whenever the page is both
 * resumed and visible. Purchases go through the shared billing service from ColorAppManager, whose
 * listener updates the remove-ads label and adds picture unlocks. Free hints and paint buckets are
 * earned by confirming a reward popup that plays a rewarded ad; pendingReward, pendingRewardType
 * and adCompleted are shared between the popup and the ad callback so that the reward is granted
 * only after both the reward and close events have arrived. The counters are read from an
 * EditCounter created in initView, so initView must run before any refresh.
 */
package com.bralazo.color.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.chuanmo.android.funcolor.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.gson.Gson;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.ads.applovin.RewardedAdHelper;
import com.bralazo.color.ads2.NativeAdListener;
import com.bralazo.color.ads2.NativeAdLoader;
import com.bralazo.color.base.BaseFragment;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.svg.EditCounter;
import com.bralazo.color.util.ShareUtils;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.PrefsUtil;
import com.bralazo.color.util.ToastUtils;
import com.bralazo.color.view.dialog.RewardEditPopup;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Locale;

/**
 * Implements OnClickListener so each clickable view registers this fragment, and a single switch
 * on the view id decides the action.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private RoundedImageView vipImage;
    private TextView shakeSwitch;
    private TextView musicSwitch;
    private TextView goVipText;
    private TextView removeAdsText;
    private TextView manageSubscriptionText;
    private TextView debugPurchaseButton;
    private CardView debugPurchaseCard;
    private CardView unlockPicCard;
    private CardView removeAdsCard;

    /**
     * Cached VIP flag, written only by refreshVipState; refreshRemainCounts, initRewardAd and the
     * vip tap read this copy, so they follow the last refresh rather than the live status.
     */
    private boolean isVip;
    private TextView remainHintText;
    private TextView remainBucketText;
    private TextView remainUnlockText;
    /**
     * Starts empty and chooses which branch the vip tap takes in onClick.
     */
    private String anchor = "";
    private RewardedAdHelper rewardAdHelper;
    /**
     * Keeps a second reward popup from opening while one is on screen; set before the popup is
     * shown and cleared in its onDismiss.
     */
    private boolean dialogShowing = false;
    private CardView freeHintCard;
    private CardView freeBucketCard;
    private BillingApi iapHelper;
    private TemplateView adsTemplate;
    /**
     * Filled in onResume from ColorAppManager.getPrice and placed in the sku query of the
     * subscription-management address for VIP users.
     */
    private String currentSku = "";
    /**
     * Built once with the helper in initRewardAd and passed to every showAd call, so all rewarded
     * ads share the pending-reward fields below.
     */
    private AdCallback rewardAdCallback ;
    private boolean pendingReward;//标记奖励待发放
    /**
     * 1 means a hint, 2 means a paint bucket, 0 means nothing is owed; the switches in the
     * callback have no case for 0, so a reset value grants nothing.
     */
    private int pendingRewardType;
    /**
     * Becomes true when the ad closes; onRewarded checks it to know whether it arrives second.
     */
    private boolean adCompleted;
    /**
     * Holds the tip and bucket counts shown on the free-hint and free-bucket cards.
     */
    private EditCounter svgPainter;

    /**
     * Reads the live VIP status from ColorAppManager instead of the cached isVip field.
     */
    private void openVipPage() {
        if (ColorAppManager.getInstance().isVip()) {
            ToastUtils.show(context, getString(R.string.you_are_already_a_vip));
        } else {
            startActivity(new Intent(getLifecycleActivity(), SubActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_layout;
    }


    /**
     * VIP users get no helper or callback, which leaves rewardAdHelper null; showRewardDialog
     * treats that as an ad that is not ready.
     */
    private void initRewardAd() {
        if (isVip) return;

        // The null check makes every later onResume call a no-op, so the callback is created only
        // once per fragment instance.
        if (rewardAdHelper == null) {
            rewardAdHelper = RewardedAdHelper.getInstance(getLifecycleActivity());
            //统一处理奖励
             rewardAdCallback =  new AdCallback() {
                 @Override
                 public void onRewarded() {
                    // onRewarded and onHidden can arrive in either order. The reward is granted
                    // by whichever callback comes second: if the ad has already closed, grant now;
                    // otherwise set pendingReward so onHidden grants it.
                    if(adCompleted){
                        // Example: after a bucket popup pendingRewardType is 2, so one bucket is
                        // added, the type drops to 0 and the counters are redrawn.
                        switch (pendingRewardType) {
                            case 1:// 提示
                                svgPainter.addTips(1);
                                break;
                            case 2: // 油漆桶
                                svgPainter.addBuckets(1);
                                break;
                        }
                        // Clearing the type means a repeated reward event for the same ad adds
                        // nothing more.
                        pendingRewardType = 0; // 重置
                        refreshRemainCounts();
                        //重置状态
                        adCompleted = false;
                    }else{
                        pendingReward = true;
                    }

                 }

                 @Override
                  public void onHidden() {
                      // Setting the flag before the check lets a later onRewarded grant the reward
                      // immediately when no reward has arrived yet.
                      adCompleted = true;
                      if(pendingReward){
                          switch (pendingRewardType) {
                              case 1:// 提示
                                  svgPainter.addTips(1);
                                  break;
                              case 2: // 油漆桶
                                  svgPainter.addBuckets(1);
                                  break;
                          }
                          // adCompleted stays true after this grant; onConfirm clears it before
                          // the next ad starts.
                          pendingRewardType = 0; // 重置
                          refreshRemainCounts();
                          pendingReward = false;
                      }else{
                          adCompleted = true;
                      }
                  }
            };
        }
    }

    //广告处理
    private void refreshNativeAd() {
        //已经移除广告 或者是VIP用户
        if (ColorAppManager.getInstance().isRemoveAds() || ColorAppManager.getInstance().isVip()) {
            adsTemplate.setVisibility(View.GONE);
            return;
        }
        // The listener does not receive the ad; onAdLoaded fetches it from ColorAppManager, and a
        // failed load leaves the template's visibility as it was.
        NativeAdLoader.loadNativeAd(getContext(), new NativeAdListener() {
            @Override
            public void onAdLoaded() {
                adsTemplate.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adsTemplate.setStyles(styles);
                adsTemplate.setNativeAd(ColorAppManager.getInstance().getBannerNativeAd());
            }
            @Override
            public void onAdFailed() {
            }
        });
    }

    /**
     * Must run after initView, since it uses iapHelper, goVipText and the cards that
     * refreshRemainCounts toggles.
     */
    private void refreshVipState() {
        isVip = ColorAppManager.getInstance().isVip();
        // Runs after isVip is updated so the free cards are shown or hidden according to the new
        // status.
        refreshRemainCounts();
        if (isVip) {
            String subscribedSku = iapHelper.getSubscribedSku();
            if (!TextUtils.isEmpty(subscribedSku)) {
                // The comparison ignores case; the yearly sku gives the yearly label, the monthly
                // sku the monthly label, and any other sku or an empty one falls back to the
                // weekly label.
                if ("com.chuanmo.android.funcolor.one.year".equalsIgnoreCase(subscribedSku)) {
                    goVipText.setText(R.string.YearlyPurchased);
                } else if ("com.chuanmo.android.funcolor.one.month".equalsIgnoreCase(subscribedSku)) {
                    goVipText.setText(R.string.MonthlyPurchased);
                } else {
                    goVipText.setText(R.string.WeeklyPurchased);
                }
            } else {
                goVipText.setText(R.string.WeeklyPurchased);
            }
        } else {
            goVipText.setText(getString(R.string.GoVIP));
        }
    }
    //奖励弹窗处理
    private void showRewardDialog(int type) {
        // Multiple taps on a card while the popup is open are ignored.
        if (dialogShowing) {
            return; // 如果弹框正在显示，直接返回
        }
        dialogShowing = true; // 标记弹框为显示状态
        RewardEditPopup dialog = new RewardEditPopup(getLifecycleActivity());
        dialog.setCallback(new RewardEditPopup.RewardEditCallback() {
            @Override
            public void onDismiss() {
                dialogShowing = false; // 弹框关闭时重置标志
            }

            @Override
            public void onConfirm(boolean confirm) {
                // A confirm plays the rewarded ad; a decline sends the user to the subscription
                // page instead.
                if (confirm) {
                    // Both flags are cleared so that state left from an earlier ad cannot grant
                    // this reward early.
                    pendingReward = false; // 重置状态
                    adCompleted = false;
                    if (type == 1) { // 提示
                        rewardAdHelper.showAd(getLifecycleActivity(), rewardAdCallback);  // 注册统一奖励回调;
                        pendingRewardType = 1; //待发放礼物为：提示;
                    } else if (type == 2) {
                        rewardAdHelper.showAd(getLifecycleActivity(), rewardAdCallback);  // 注册统一奖励回调;
                        pendingRewardType = 2; //待发放礼物为：油漆桶;
                    }

                } else {
                    startActivity(new Intent(getLifecycleActivity(), SubActivity.class));
                }
            }

            // Whatever the watch argument is, this buys the weekly subscription through the
            // billing service.
            @Override
            public void onSubscribe(boolean watch) {
                if (iapHelper != null) {
                    iapHelper.buySub(getLifecycleActivity(), "com.chuanmo.android.funcolor.one.week");
                }
            }
        });
        // A null helper, as left for VIP users by initRewardAd, counts as not ready, and the popup
        // receives this flag along with its texts.
        boolean isReady;
        if (rewardAdHelper == null) {
            isReady = false;
        } else {
            isReady = rewardAdHelper.isReady();
        }
        // Type 1 uses the hint texts and type 2 the bucket texts; when no ad is ready the title
        // becomes the no-ads title with the matching reward text, while both button labels stay
        // the same in all four cases; any other type leaves every text empty.
        String title = "", content = "", primaryLabel = "", secondaryLabel = "";
        if (type == 1) {
            if (isReady) {
                title = getString(R.string.GetHintTtile);
                content = getString(R.string.GetHintMsg);
                primaryLabel = getString(R.string.WatchBtn);
                secondaryLabel = getString(R.string.free_trial);
            } else {

                title = getString(R.string.NoAdsTitle);
                content = getString(R.string.HintsReward);
                primaryLabel = getString(R.string.WatchBtn);
                secondaryLabel = getString(R.string.free_trial);
            }
        } else if (type == 2) {
            if (isReady) {
                title = getString(R.string.GetOilBucketTitle);
                content = getString(R.string.GetOilBucketMsg);
                primaryLabel = getString(R.string.WatchBtn);
                secondaryLabel = getString(R.string.free_trial);
            } else {
                title = getString(R.string.NoAdsTitle);
                content = getString(R.string.OilBucketsReward);
                primaryLabel = getString(R.string.WatchBtn);
                secondaryLabel = getString(R.string.free_trial);
            }
        }
        dialog.showEditDialog(title, content, primaryLabel, secondaryLabel, isReady);
    }


    /**
     * VIP users get all four purchase and reward cards hidden, and their counter texts are left
     * unchanged.
     */
    private void refreshRemainCounts() {
         // 藏入口
        freeHintCard.setVisibility(isVip ? View.GONE : View.VISIBLE);
        freeBucketCard.setVisibility(isVip ? View.GONE : View.VISIBLE);
        unlockPicCard.setVisibility(isVip ? View.GONE : View.VISIBLE);
        this.removeAdsCard.setVisibility(isVip?View.GONE:View.VISIBLE);
        if (!isVip) {
            remainHintText.setText(String.valueOf(svgPainter.getTipCount()));
            remainBucketText.setText(String.valueOf(svgPainter.getBucketCount()));
            // Unlocks come from ColorAppManager, not from svgPainter like the other two counts.
            remainUnlockText.setText(String.valueOf(ColorAppManager.getInstance().getRemainUnlocks()));
        }
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.Setting), true);
        // ===== iap =====
        iapHelper = ColorAppManager.getInstance().getBillingService();
        // The listener runs for purchases started from this page, such as the remove-ads and
        // unlock-picture taps.
        iapHelper.setOnIapListener(new IapListener() {
            @Override
            public void onPurchased(String sku, double price, String currency, String orderId) {
                // Only the remove-ads sku is handled here; the flag is saved in ColorAppManager
                // before the label changes, so refreshNativeAd hides the ad from then on.
                if ("com.chuanmo.android.funcolor.removeads".equalsIgnoreCase(sku)) {
                    ColorAppManager.getInstance().setRemoveAds(true);
                    removeAdsText.setText(getString(R.string.ads_removed));
                }
            }

            @Override
            public void onPictureUnlocked() {
                // Adds five unlocks to the stored count and saves it back as JSON; for example a
                // remaining count of 3 becomes 8 before the card text is redrawn.
                UnlockPicBean oldBean = ColorAppManager.getInstance().getUnlockInfoBean();
                UnlockPicBean unlockPicBean = oldBean;
                unlockPicBean.remain += 5;
                ColorAppManager.getInstance().saveUnlockInfo(new Gson().toJson(unlockPicBean));
                refreshRemainCounts();
            }
        });
        // Created here because every later call to refreshRemainCounts reads the tip and bucket
        // counts from it.
        svgPainter = new EditCounter(getContext());
        // ===== UI 初始化  =====
        vipImage = rootView.findViewById(R.id.vip);
        vipImage.setOnClickListener(this);
        rootView.findViewById(R.id.rate_us).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.contact).setOnClickListener(this);
        shakeSwitch = rootView.findViewById(R.id.shake);
        musicSwitch = rootView.findViewById(R.id.music);
        goVipText = rootView.findViewById(R.id.go_vip);
        removeAdsText = rootView.findViewById(R.id.remove_ads);
        manageSubscriptionText = rootView.findViewById(R.id.manage_subscription);
        goVipText.setOnClickListener(this);
        removeAdsText.setOnClickListener(this);
        manageSubscriptionText.setOnClickListener(this);
        /* 调试开关点击事件 */
        debugPurchaseButton = rootView.findViewById(R.id.debug_purchase);
        debugPurchaseButton.setOnClickListener(this);
        // 默认隐藏
        debugPurchaseCard = rootView.findViewById(R.id.cv_debug_purchase);
        // The debug card is hidden, while its button keeps its click listener.
        debugPurchaseCard.setVisibility(View.GONE);

        freeHintCard = rootView.findViewById(R.id.cv_free_hint);
        freeBucketCard = rootView.findViewById(R.id.cv_free_bucket);
        unlockPicCard = rootView.findViewById(R.id.cv_unlock_pic);
        this.removeAdsCard = rootView.findViewById(R.id.cv_remove_ads);
        freeHintCard.setOnClickListener(this);
        freeBucketCard.setOnClickListener(this);
        unlockPicCard.setOnClickListener(this);
        remainHintText = rootView.findViewById(R.id.remain_hint);
        remainBucketText = rootView.findViewById(R.id.remain_bucket);
        remainUnlockText = rootView.findViewById(R.id.remain_unlock);
        adsTemplate = rootView.findViewById(R.id.ads_template);
        shakeSwitch.setOnClickListener(this);
        musicSwitch.setOnClickListener(this);
        // Both toggles default to on when nothing is stored; onClick writes the same two keys, so
        // the shake toggle is stored under the shock key.
        Boolean musicSwitchVal = (Boolean) PrefsUtil.get(context, "music_switch", true);
        Boolean shakeSwitchVal = (Boolean) PrefsUtil.get(context, "shock_switch", true);
        shakeSwitch.setSelected(shakeSwitchVal);
        musicSwitch.setSelected(musicSwitchVal);
          /* 同步文本 */
        if (ColorAppManager.getInstance().isRemoveAds()) {
            removeAdsText.setText(getString(R.string.ads_removed));
        } else {
            removeAdsText.setText(getString(R.string.remove_ads));
        }
        // The version label is filled only while the fragment has a host context, since the
        // version name is read through it.
        Context hostContext = getContext();
        if (hostContext != null) {
            TextView versionText = rootView.findViewById(R.id.version);
            String versionName = FileUtil.getVersionName(hostContext);
            // The fixed English locale keeps the version text from being changed by the user's
            // locale.
            versionText.setText(String.format(Locale.ENGLISH, "%s", versionName));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip:
                // With an empty anchor, a VIP goes back to the home screen (tab 0 with
                // "sub_anchor" when the host is MainActivity) and a non-VIP to the purchase page. With any other anchor, the tap calls removeAds on
                // MainActivity.
                if (TextUtils.isEmpty(anchor)) {
                    if (isVip) {
                        FragmentActivity host = getLifecycleActivity();
                        if (host instanceof MainActivity) {
                            //回到首页
                            ((MainActivity) host).selectTabAndSearch(0, "sub_anchor");
                        } else if (host != null) {
                            // Hosted by SettingActivity, which MainActivity opened: closing it
                            // goes back to the home screen.
                            host.finish();
                        }
                    } else {
                        // 去购买
                        openVipPage();
                    }
                } else {
                    // A tap here does something only when the host is MainActivity.
                    FragmentActivity lifecycleActivity = getLifecycleActivity();
                    if (lifecycleActivity instanceof MainActivity) {
                        ((MainActivity) lifecycleActivity).removeAds();
                    }
                }
                break;
            case R.id.go_vip:
                openVipPage();
                break;

            case R.id.remove_ads:
                // 去移除广告
                iapHelper.buy(getLifecycleActivity(), "com.chuanmo.android.funcolor.removeads");
                break;

            case R.id.manage_subscription:
                String url;
                //未购买
                if (!ColorAppManager.getInstance().isVip()) {
                    // 跳转到Google Play订阅管理页面
                    url = "https://play.google.com/store/account/subscriptions";
                } else {
                    url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                            currentSku,
                            getContext().getPackageName());
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;

            case R.id.share:
                ShareUtils.shareApp(context);
                break;
            case R.id.shake:
                // Flips the selected state and then persists the new value, so the stored setting
                // matches what the toggle shows.
                if (shakeSwitch.isSelected()) {
                    shakeSwitch.setSelected(false);
                } else {
                    shakeSwitch.setSelected(true);
                }
                PrefsUtil.put(context, "shock_switch", shakeSwitch.isSelected());
                break;
            case R.id.music:
                if (musicSwitch.isSelected()) {
                    musicSwitch.setSelected(false);
                } else {
                    musicSwitch.setSelected(true);
                }
                PrefsUtil.put(context, "music_switch", musicSwitch.isSelected());
                break;
            /* 调试开关点击 */
            case R.id.debug_purchase:
                if (debugPurchaseButton.isSelected()) {
                    debugPurchaseButton.setSelected(false);
                } else {
                    debugPurchaseButton.setSelected(true);
                }
                // Copies the debug toggle into the static ads flag on ColorAppManager, where other
                // code can read it.
                ColorAppManager.sAdsShown = debugPurchaseButton.isSelected();
                break;
            case R.id.cv_free_hint:
                showRewardDialog(1);
                break;
             case R.id.cv_free_bucket:
                showRewardDialog(2);
                break;
             case R.id.cv_unlock_pic:
                 //购买解锁图
                 iapHelper.buy(getLifecycleActivity(), "com.chuanmo.android.funcolor.unlock.pic");
             break;
            case R.id.contact:
                ShareUtils.sendEmail(getLifecycleActivity(),context.getString(R.string.support_email));
                break;
            case R.id.rate_us:
                ShareUtils.rateApp(context);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility check keeps a resumed but off-screen page from refreshing;
        // setUserVisibleHint does the refresh when the page is shown later.
        if (getUserVisibleHint()) {
            refreshVipState();
            initRewardAd();  // 更新广告状态
            refreshNativeAd();  // 更新广告
            // Read after the refresh calls; the manage-subscription tap uses it only for VIP
            // users.
            currentSku = ColorAppManager.getInstance().getPrice();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the page is resumed its views may not exist yet; onResume refreshes it then.
        if (isVisibleToUser && isResumed()) {
            refreshVipState();
            initRewardAd();  // 更新广告状态
            refreshNativeAd();  // 更新广告
        }
    }
}
