/*
 * Shows one theme's pictures and sends a tap on each to the right next screen. Each picture is
 * paired with its saved progress record from the database, and the pairs are rebuilt in initView
 * and again in every onResume, so progress made elsewhere shows on return. A tap opens sharing for
 * a finished picture, coloring for one in progress or already available, and otherwise a popup
 * offering a rewarded ad or a purchase. The theme price is queried off the main thread and written
 * into the price view, and a click on that view starts the purchase. The rewarded-ad path keeps
 * two flags on the activity so the picture opens only after both ad callbacks have arrived.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.ads.applovin.RewardedAdHelper;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.adapter.CoverAdapter;
import com.bralazo.color.svg.SvgDownloadManager;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.view.dialog.RewardPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one theme's pictures in a two-column grid, with its background, price and buy area. The
 * theme arrives as the "theme" extra that start puts in.
 */
public class FeaturedContentActivity extends BaseActivity implements View.OnClickListener {
    private NestedScrollView scrollView;
    private ImageView backgroundView;
    private ImageView backButton;
    private TextView priceView;
    private RecyclerView recyclerView;
    private CoverAdapter adapter;
    /**
     * Read from the intent in initView. When it is null, initView finishes the activity and
     * returns early, leaving the adapter, billing service and listeners unset, which is why
     * onResume checks it before use.
     */
    ThemeBean theme;
    /**
     * One pair per picture of the theme, in the theme list's order. The second element is null
     * when no saved record has the picture's uuid. The click handler relies on this order to read
     * the same index from theme.getList().
     */
    List<Pair<ItemInfo, Record>> records = new ArrayList<>();
    private BillingApi iapManager;
    RewardedAdHelper adManager;
    /**
     * Time in milliseconds of the last tap the grid accepted. It starts at 0, so the first tap
     * always passes the 2000 ms check.
     */
    private long lastClickTime;
    private LinearLayout buyArea;
    private IapListener iapListener = new IapListener() {
        @Override
        public void onPurchased(String productId, double price, String currency, String orderId) {

        }

        @Override
        public void onPictureUnlocked() {

        }
    };

    /**
     * Starts the billing flow for the whole theme. It works only after initView has fetched
     * iapManager, and it is reached from the price view click and from the popup's buy choice.
     */
    final void purchaseTheme() {
        iapManager.buy(this, theme.ProductId);
    }

    /**
     * Linear search for the record whose uuid equals the given one, ignoring case. The first match
     * wins, and a null or empty list or no match returns null. It runs once per picture, so
     * building the pairs costs pictures times records comparisons.
     */
    private Record findRecord(List<Record> allRecords, String uuid) {
        if (allRecords != null && allRecords.size() > 0) {
            for (Record record : allRecords) {
                if (record.getUuid().equalsIgnoreCase(uuid)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * The theme travels as a parcelable extra under the key "theme", the same key initView reads
     * back with getParcelableExtra.
     */
    public static void start(Activity act, ThemeBean bean) {
        Intent intent = new Intent(act, FeaturedContentActivity.class);
        intent.putExtra("theme", bean);
        act.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_featured_content;
    }

    /**
     * The vip flag passed to the coloring screen is whether the theme's product is available,
     * recomputed on every open. The picture's download task is started before the screen opens.
     */
    final void openSvg(ItemInfo info) {
        boolean vip = ColorAppManager.getInstance().isItemAvailable(theme.ProductId);
        SvgDownloadManager.getInstance().startTask(info);
        SvgActivity.start(this, info, vip);
    }

    private void openShare(ItemInfo info) {
        ShareActivity.start(this, info);
    }

    /**
     * Fetches the shared rewarded-ad helper once; later calls keep the existing one.
     */
    private void initAdManager() {
        if (adManager == null) {
            adManager = RewardedAdHelper.getInstance(this);
        }
    }

    /**
     * Handshake between the two rewarded-ad callbacks in UnlockAdListener. Whichever callback
     * arrives first sets its flag, and the second one sees it, opens the picture and clears it.
     * Both flags are reset before each ad is shown.
     */
    boolean rewardReady = false;
    boolean purchaseReady = false;

    /**
     * Static nested class that keeps explicit references to the activity and to the tapped
     * picture, and acts on the popup's choices.
     */
    static class PurchaseChoiceListener implements RewardPopup.RewardPopupListener {
        private final FeaturedContentActivity activity;
        private final ItemInfo info;

        PurchaseChoiceListener(FeaturedContentActivity ac, ItemInfo info) {
            this.activity = ac;
            this.info = info;
        }

        @Override
        public void onWatch(boolean reward) {
            // Clearing both flags first stops a flag left over from an earlier ad from opening
            // this picture after only one callback. Such a flag is left, for example, by an ad
            // whose onRewarded never came.
            if (reward) {
                activity.rewardReady = false;
                activity.purchaseReady = false;
                activity.adManager.showAd(activity, new UnlockAdListener(this));
            } else {
                Intent intent = new Intent(activity, SubActivity.class);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onBuy(boolean purchase) {
            // The purchase argument is not read. A theme without a product id sends the user to
            // SubActivity, and any other theme starts the theme purchase.
            if (TextUtils.isEmpty(activity.theme.ProductId)) {
                Intent intent = new Intent(activity, SubActivity.class);
                activity.startActivity(intent);
            } else {
                activity.purchaseTheme();
            }
        }

        @Override
        public void onClose() {

        }

        @Override
        public void onRemoveAds() {

        }

        /**
         * Opens the picture once both onHidden and onRewarded have fired, in either order. Trace:
         * onRewarded comes first, finds rewardReady false and sets purchaseReady; onHidden then
         * finds purchaseReady true, opens the picture and clears it. The reverse order goes
         * through rewardReady instead. If only onHidden fires, rewardReady stays set and nothing
         * opens.
         */
        static class UnlockAdListener extends AdCallback {
            private final PurchaseChoiceListener choice;

            UnlockAdListener(PurchaseChoiceListener choice) {
                this.choice = choice;
            }

            @Override
            public void onHidden() {
                if (choice.activity.purchaseReady) {
                    if (choice.info != null) {
                        choice.activity.openSvg(choice.info);
                    }
                    choice.activity.purchaseReady = false;
                } else {
                    // 等待另一个回调后再打开
                    choice.activity.rewardReady = true;
                }
            }

            @Override
            public void onRewarded() {
                if (choice.activity.rewardReady) {
                    if (choice.info != null) {
                        choice.activity.openSvg(choice.info);
                    }
                    choice.activity.rewardReady = false;
                } else {
                    // 等待另一个回调后再打开
                    choice.activity.purchaseReady = true;
                }
            }
        }
    }

    /**
     * The popup is told whether a rewarded ad is loaded, which is false when the ad helper was
     * never created. It also gets the picture's cover preview URL built by HttpUtil.
     */
    public void showPurchaseDialog(ItemInfo info) {
        String url = HttpUtil.buildUrl(info.Art_cover_preview_l);
        boolean ready;
        if (adManager == null) {
            ready = false;
        } else {
            ready = adManager.isReady();
        }
        RewardPopup popup = new RewardPopup(this);
        popup.setListener(new PurchaseChoiceListener(this, info));
        popup.showCollectionPopup(url, ready);
    }

    /**
     * Nothing is queried for a theme without a product id, so the price view keeps its layout
     * text. The query is started on a new thread. Only the first returned SkuDetails is used, and
     * an empty or null result leaves the view unchanged.
     */
    private void loadPrice() {
        if (!TextUtils.isEmpty(theme.ProductId)) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> skus = new ArrayList<>();
                    skus.add(theme.ProductId);
                    iapManager.queryInAppDetails(skus, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetail) {
                            if (productDetail != null && productDetail.size() > 0) {
                                final SkuDetails detail = productDetail.get(0);
                                // The result arrives in a listener started from a background
                                // thread, so the text is set through runOnUiThread, since views
                                // may only be changed on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (detail != null) {
                                            priceView.setText(detail.getPrice());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            th.start();
        }
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.nested_view);
        buyArea = findViewById(R.id.ll_buy_area);
        backgroundView = findViewById(R.id.backgroud);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        priceView = findViewById(R.id.featured_price);
        priceView.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_content);

        // Views are bound before this check, but nothing that needs the theme runs until the check
        // passes.
        theme = getIntent().getParcelableExtra("theme");
        if (theme == null) {
            LogUtil.error("FeaturedContentActivity Error !");
            finish();
            return;
        }

        initAdManager();
        // The billing service and its listener are set up here, before loadPrice runs at the end
        // of this method and uses iapManager.
        iapManager = ColorAppManager.getInstance().getBillingService();
        iapManager.setOnIapListener(iapListener);
        Glide.with(FeaturedContentActivity.this)
                .load(HttpUtil.buildUrl(theme.Background))
                .into(backgroundView);

        // Grid spacing: the left column gets spacing on its outer edge and spacing/2 inside, and the
        // right column the reverse. The inner gap (spacing/2 + spacing/2) therefore equals each
        // outer margin. With spacing = 36 the margins read 36 | 18+18 | 36. A position of -1 gives
        // -1 % 2 == -1 and is spaced as the right column.
        int spacing = ScreenUtil.dp2px(FeaturedContentActivity.this, 12f);
        recyclerView.setLayoutManager(new GridLayoutManager(FeaturedContentActivity.this, 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                boolean left = parent.getChildAdapterPosition(view) % 2 == 0;
                outRect.left = left ? spacing : spacing / 2;
                outRect.right = left ? spacing / 2 : spacing;
                outRect.top = spacing / 2;
                outRect.bottom = spacing / 2;
            }
        });

        // setConstellation and setTall are turned on by case-insensitive matches of the product id
        // against fixed product ids. Any other theme passes false to both.
        adapter = new CoverAdapter(this, theme.ProductId);
        adapter.setConstellation("com.chuanmo.android.funcolor.constellation".equalsIgnoreCase(theme.ProductId));
        adapter.setTall("com.chuanmo.android.funcolor.girlflower".equalsIgnoreCase(theme.ProductId) ||
                "com.chuanmo.android.funcolor.comics".equalsIgnoreCase(theme.ProductId) ||
                "com.chuanmo.android.funcolor.world".equalsIgnoreCase(theme.ProductId));

        // Same pairing as in onResume. setItems is called only when the theme has pictures, so
        // with an empty or missing list the adapter gets no items here.
        records.clear();
        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
            List<Record> allRecords = GreenDaoManager.getInstance().getAllRecord();
            for (ItemInfo info : theme.getList()) {
                Record record = findRecord(allRecords, info.Uuid);
                records.add(new Pair<>(info, record));
            }
            adapter.setItems(records);
        }
        // Taps within 2000 ms of the last accepted tap are dropped. Example: an accepted tap at
        // 10000 ms blocks one at 11500 ms (a gap of 1500). One at 12000 ms passes, since a gap of
        // exactly 2000 is not less than 2000, and it becomes the new lastClickTime.
        adapter.setOnRecyclerViewItemClickListener((view, position) -> {
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 2000) {
                return;
            }
            lastClickTime = now;
            Pair<ItemInfo, Record> pair = records.get(position);
            Record record = pair.second;
            // Checks run in this order. A finished picture opens sharing. One with saved progress
            // reopens coloring without any unlock check. An untouched picture opens only if the
            // theme's product is available or the picture itself is unlocked; otherwise the
            // purchase popup is shown.
            if (record != null && record.isCurrentComplete()) {
                openShare(theme.getList().get(position));
            } else if (record != null && record.getProgressSize() > 0) {
                openSvg(theme.getList().get(position));
            } else if (ColorAppManager.getInstance().isItemAvailable(FeaturedContentActivity.this.theme.ProductId) ||
                    ColorAppManager.getInstance().isUnlocked(theme.getList().get(position).Uuid)) {
                openSvg(theme.getList().get(position));
            } else {
                showPurchaseDialog(theme.getList().get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        loadPrice();
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, and the price view starts the theme purchase directly, without
        // the popup.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.featured_price:
                purchaseTheme();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pairs are rebuilt from a fresh database read on every resume, so progress saved on
        // the coloring screen shows on return. setItems is followed by notifyDataSetChanged to
        // redraw the grid.
        records.clear();
        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
            List<Record> allRecords = GreenDaoManager.getInstance().getAllRecord();
            for (ItemInfo info : theme.getList()) {
                Record record = findRecord(allRecords, info.Uuid);
                records.add(new Pair<>(info, record));
            }
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
        }

        // The buy area shows only for a theme with a product id that is not yet available.
        // INVISIBLE keeps its space in the layout. Without a theme the screen is closing.
        if (theme == null) return;
        if (!TextUtils.isEmpty(theme.ProductId) && !ColorAppManager.getInstance().isItemAvailable(theme.ProductId)) {
            buyArea.setVisibility(View.VISIBLE);
        } else {
            buyArea.setVisibility(View.INVISIBLE);
        }
    }
}
