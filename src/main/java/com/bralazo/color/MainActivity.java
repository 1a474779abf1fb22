/*
 * Hosts the four main pages in a ViewPager under a bottom tab bar. Page positions map to tabs as 0
 * library, 1 feature, 2 daily and 3 art. The selected tab shows its icon, and the others show
 * their text. onScrollDelta and scrollBottomBar slide the bar by changing its bottom margin
 * between 0 and minus its height, and each page change animates it back to 0. On every resume the
 * screen may show a rate or unlock dialog, checks achievements, and restarts through the splash
 * screen once the day has changed since it was set up.
 */
package com.bralazo.color;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.chuanmo.android.funcolor.R;
import com.github.log.LogAgent;
import com.google.gson.Gson;
import com.bralazo.color.ads2.NativeAdLoader;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.fragment.ArtFragment;
import com.bralazo.color.fragment.DailyFragment;
import com.bralazo.color.fragment.FeaturedFragment;
import com.bralazo.color.fragment.MainFragment;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.util.DateUtil;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.view.dialog.SmartRateDialog;
import com.bralazo.color.view.dialog.UnlockPicDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout libraryLayout;
    private FrameLayout artLayout;
    private FrameLayout dailyLayout;
    private FrameLayout featureLayout;

    private TextView libraryText;
    private TextView artText;
    private TextView dailyText;
    private TextView featureText;
    private ImageView libraryImage;
    private ImageView artImage;
    private ImageView dailyImage;
    private ImageView featureImage;
    private ViewPager viewPager;
    private List<Fragment> fragments;

    /**
     * Time this activity was set up in initView. onResume compares its day with the current day.
     */
    private long startTime;
    private ValueAnimator bottomAnimator;
    /**
     * 63 dp converted to pixels. The lowest bottom margin the bar can reach is minus this value.
     */
    private int bottomBarHeight;
    private View bottomBar;

    /**
     * Position 2, the daily page, switches on a light status bar, and every other page turns it
     * off. Icons are reset first, then only the selected tab's icon is shown.
     */
    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 2) {
                enableLightStatusBar();
            } else {
                disableLightStatusBar();
            }

            resetTabIcons();
            animateBottomBar();
            switch (position) {
                case 0:
                    libraryImage.setVisibility(View.VISIBLE);
                    libraryText.setVisibility(View.GONE);
                    break;
                case 1:
                    featureImage.setVisibility(View.VISIBLE);
                    featureText.setVisibility(View.GONE);
                    break;
                case 2:
                    dailyImage.setVisibility(View.VISIBLE);
                    dailyText.setVisibility(View.GONE);
                    break;
                case 3:
                    artImage.setVisibility(View.VISIBLE);
                    artText.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private BillingApi iapManager;
    /**
     * Last absolute offset passed to onScrollDelta, used to turn absolute offsets into deltas. It
     * starts at 0.
     */
    private int lastOffset = 0;

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);

        libraryLayout = findViewById(R.id.library_layout);
        artLayout = findViewById(R.id.art_layout);
        dailyLayout = findViewById(R.id.daily_layout);
        featureLayout = findViewById(R.id.feature_layout);

        libraryLayout.setOnClickListener(this);
        artLayout.setOnClickListener(this);
        dailyLayout.setOnClickListener(this);
        featureLayout.setOnClickListener(this);

        libraryText = findViewById(R.id.lib_text);
        artText = findViewById(R.id.art_text);
        dailyText = findViewById(R.id.daily_text);
        featureText = findViewById(R.id.feature_text);
        libraryImage = findViewById(R.id.lib_image);
        artImage = findViewById(R.id.art_image);
        dailyImage = findViewById(R.id.daily_image);
        featureImage = findViewById(R.id.feature_image);

        bottomBar = findViewById(R.id.bottom);

        // The library tab is marked selected here, since the pager starts on page 0.
        libraryImage.setVisibility(View.VISIBLE);
        libraryText.setVisibility(View.GONE);
    }

    /**
     * All four fragments are created up front and kept in the list. With the offscreen limit equal
     * to their count, the pager keeps every page alive, and getItem hands back these same
     * instances. selectTabAndSearch depends on index 0 being the MainFragment.
     */
    private void setupViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new FeaturedFragment());
        fragments.add(new DailyFragment());
        fragments.add(new ArtFragment());

        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setCurrentItem(0);
    }

    /**
     * Queries the single-picture unlock product on a new thread. A non-empty price replaces
     * ColorAppManager.defaultPrice, and an empty or missing result keeps the previous value.
     */
    private void loadUnlockPrice() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> skus = new ArrayList<>();
                String product = "com.chuanmo.android.funcolor.unlock.pic";
                skus.add(product);
                iapManager.queryInAppDetails(skus, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetail) {
                        if (productDetail != null && productDetail.size() > 0) {
                            SkuDetails detail = productDetail.get(0);
                            Log.d("lucky", "productDetail.getPrice() : " + detail.getPrice());
                            if (!TextUtils.isEmpty(detail.getPrice())) {
                                ColorAppManager.defaultPrice = detail.getPrice();
                            }
                        }
                    }
                });
            }
        });
        th.start();
    }

    /**
     * Registers a listener, then starts the purchase. Only a purchase of the remove-ads product
     * shows the success toast and sets the remove-ads flag.
     */
    public void removeAds() {
        iapManager.setOnIapListener(new IapListener() {
            @Override
            public void onPurchased(String productId, double price, String currency, String orderId) {
                if ("com.chuanmo.android.funcolor.removeads".equalsIgnoreCase(productId)) {
                    showToast(getString(R.string.purchase_success));
                    ColorAppManager.getInstance().setRemoveAds(true);
                }
            }

            @Override
            public void onPictureUnlocked() {
            }
        });
        iapManager.buy(this, "com.chuanmo.android.funcolor.removeads");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Slides the bar back to a bottom margin of 0 over 200 ms with acceleration, starting from
     * wherever it is. A running animation is cancelled first, so two animators never write the
     * margin at once. Example: from -120 the margin climbs to 0, and each frame reapplies the
     * layout params.
     */
    public void animateBottomBar() {
        int currentMargin = ((FrameLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin;
        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.cancel();
        }
        bottomAnimator = ValueAnimator.ofInt(currentMargin, 0);
        bottomAnimator.setDuration(200);
        bottomAnimator.setRepeatCount(0);
        bottomAnimator.setInterpolator(new AccelerateInterpolator());
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                lp.bottomMargin = value;
                bottomBar.setLayoutParams(lp);
            }
        });
        bottomAnimator.start();
    }

    /**
     * Puts every tab back to its unselected look, with text shown and icon hidden. Callers then
     * reveal the one selected icon.
     */
    void resetTabIcons() {
        libraryImage.setVisibility(View.GONE);
        artImage.setVisibility(View.GONE);
        dailyImage.setVisibility(View.GONE);
        featureImage.setVisibility(View.GONE);
        libraryText.setVisibility(View.VISIBLE);
        artText.setVisibility(View.VISIBLE);
        dailyText.setVisibility(View.VISIBLE);
        featureText.setVisibility(View.VISIBLE);

    }

    public void selectTab(int index) {
        if (viewPager != null && fragments != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Switches page and passes the search to the fragment at index 0, whichever index was chosen.
     * It does nothing before setupViewPager has run.
     */
    public void selectTabAndSearch(int index, String search) {
        if (viewPager != null && fragments != null) {
            viewPager.setCurrentItem(index);
            MainFragment mainFragment = (MainFragment) fragments.get(0);
            mainFragment.selectBannerTarget(search);
        }
    }

    /**
     * Shifts the bottom margin by yOff and clamps it to the range from -bottomBarHeight to 0. Any
     * running snap-back animation is cancelled, so the manual move wins. Example with
     * bottomBarHeight 189: margin -180 and yOff -20 give -200, clamped to -189; a further yOff of
     * -5 at -189 returns early.
     */
    public void moveBottomBar(int yOff) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        int currentMargin = lp.bottomMargin;
        int nextMargin = currentMargin + yOff;
        // 已在边界时, 超出范围的移动忽略
        if ((currentMargin == 0 && nextMargin > 0) || (currentMargin == -bottomBarHeight && nextMargin < -bottomBarHeight)) {
            return;
        }
        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.cancel();
        }
        lp.bottomMargin = nextMargin > 0 ? 0 : nextMargin < -bottomBarHeight ? -bottomBarHeight : nextMargin;
        bottomBar.setLayoutParams(lp);
    }

    /**
     * Turns an absolute offset into a delta. Example: lastOffset 100 and offset 130 move the
     * margin by +30, toward 0. A repeated offset is ignored, so lastOffset changes only when the
     * offset does.
     */
    public void onScrollDelta(int offset) {
        if (lastOffset == offset) {
            return;
        }
        moveBottomBar(offset - lastOffset);
        lastOffset = offset;
    }

    /**
     * Moves the margin opposite to y: y = 10 lowers it by 10, within the same clamp.
     */
    public void scrollBottomBar(int y) {
        moveBottomBar(-y);
    }

    @Override
    protected void initView() {
        bottomBarHeight = ScreenUtil.dp2px(this, 63f);
        startTime = System.currentTimeMillis();
        bindViews();
        setupViewPager();

        // The launch cost is logged once per splash start: SplashActivity.startTime is zeroed
        // afterwards, so setting up this screen again logs nothing. JSON errors are swallowed, and
        // the event is still sent.
        if (SplashActivity.startTime > 0) {
            JSONObject ext = new JSONObject();
            try {
                ext.put("launch_main_time", System.currentTimeMillis() - SplashActivity.startTime);
                ext.put("class", "MainActivity");
                ext.put("method", "MainActivity$init");
            } catch (Exception e) {

            }
            EventLogUtil.logEventWithType("cost_time", ext);
            SplashActivity.startTime = 0;
        }

        iapManager = ColorAppManager.getInstance().getBillingService();
        // The unlock price query runs only when the billing service exists.
        if (iapManager != null) {
            loadUnlockPrice();
        }
        ColorAppManager.getInstance().getPrice();
        // One second later, a native ad loads for users who are neither VIP nor have removed ads.
        // The check runs at that moment, not at setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ColorAppManager.getInstance().isVip() && !ColorAppManager.getInstance().isRemoveAds()) {
                    NativeAdLoader.loadMainNativeAd(MainActivity.this);
                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // Tab order in the layout differs from page order: art is page 3, daily page 2 and feature
        // page 1.
        switch (v.getId()) {
            case R.id.library_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.art_layout:
                viewPager.setCurrentItem(3);
                break;
            case R.id.daily_layout:
                viewPager.setCurrentItem(2);
                break;
            case R.id.feature_layout:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent. A ringName extra returns to
        // the library page.
        setIntent(intent);
        if (intent.getStringExtra("ringName") != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Restarts through SplashActivity and closes this screen when curTime falls on a different day
     * than now, as judged by DateUtil.isSameDay. Example: a screen set up at 23:50 and resumed at
     * 00:10 the next day opens the splash screen again.
     */
    private void redirectIfExpired(long curTime) {
        if (!DateUtil.isSameDay(curTime, System.currentTimeMillis())) {
            Intent it = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(it);
            MainActivity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The rate dialog takes precedence; when it shows, the unlock dialog waits for a later
        // resume. Each flag is cleared once its dialog shows, so each dialog appears once per time
        // its flag is set.
        if (ColorAppManager.getInstance().isInterstitialReady() && !ColorAppManager.getInstance().isAppRated()) {
            SmartRateDialog rateDialog = new SmartRateDialog(MainActivity.this, false);
            rateDialog.show();
            ColorAppManager.getInstance().setInterstitialReady(false);
        } else if (ColorAppManager.getInstance().isUnlockEnabled()) {
            UnlockPicDialog unlockDialog = new UnlockPicDialog(MainActivity.this, R.style.NoTitleDialogStyle);
            unlockDialog.setOnPurchaseUnlockPicsListener(new UnlockPicDialog.OnUnlockPicsListener() {
                @Override
                public void onPurchase() {
                    // The listener is set when the user chooses to buy, and then the purchase
                    // starts. On unlock it adds 5 to the remaining count and saves the bean back
                    // as JSON. Example: remain 2 becomes 7.
                    iapManager.setOnIapListener(new IapListener() {
                        @Override
                        public void onPurchased(String productId, double price, String currency, String orderId) {
                        }

                        @Override
                        public void onPictureUnlocked() {
                            UnlockPicBean info = ColorAppManager.getInstance().getUnlockInfoBean();
                            info.remain += 5;
                            ColorAppManager.getInstance().saveUnlockInfo(new Gson().toJson(info));
                        }
                    });
                    iapManager.buy(MainActivity.this, "com.chuanmo.android.funcolor.unlock.pic");
                }
            });
            unlockDialog.show();
            ColorAppManager.getInstance().setUnlockEnabled(false);
        }

        ColorAppManager.getInstance().checkAchievement();

        // Runs on every resume, after the dialog checks, so a screen left open past midnight
        // restarts when it returns.
        redirectIfExpired(startTime);

        LogAgent.onResume(this);
    }
}
