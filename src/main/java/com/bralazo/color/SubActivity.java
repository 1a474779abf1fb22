/*
 * Shows the subscription offer screen with week, month and year rows and buys the tapped plan
 * through the shared billing service. The rows start with fallback prices from the formatters. A
 * background thread then queries each SKU, and each result is posted to the UI thread to replace
 * that row's text. A purchase callback closes the screen with a success toast. On exit, finish
 * re-enables unlocking when no plan or restore was tapped and no ringName extra was passed.
 */
package com.bralazo.color;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IAP
 */
public class SubActivity extends BaseActivity implements View.OnClickListener {
    private TextView monthTitle;
    private TextView monthDesc;
    private TextView weekTitle;
    private TextView weekDesc;
    private TextView ruleText;
    private View weekView;
    private View monthView;
    private View yearView;
    private TextView yearDesc;
    private TextView yearTitle;
    /**
     * Shared billing service from the app manager. This screen registers its listener in initView
     * and clears it in onDestroy.
     */
    private BillingApi billing;
    private String ringName;
    /**
     * Starts true and is cleared by restore or by any plan tap; finish reads it to decide whether
     * to re-enable unlocking.
     */
    private boolean promptOnExit = true;

    /**
     * Only a completed purchase is handled: the screen is finished, then a success toast is shown.
     * Picture unlocks are ignored here.
     */
    private IapListener billingListener = new IapListener() {
        @Override
        public void onPurchased(String productId, double amount, String currency, String purchaseToken) {
            finish();
            showToast(getString(R.string.totast_subscription_success));
        }

        @Override
        public void onPictureUnlocked() {
        }

    };

    /**
     * Formats the price twice, once for the title and once for the description. The last 6
     * characters of the title are set to 13 sp, so a title shorter than 6 characters makes setSpan
     * reject the negative start. A null detail leaves the row unchanged.
     */
    private void setMonthPrice(SkuDetails skuDetails) {
        if (skuDetails != null) {
            String price = formatMonthPrices(skuDetails)[0];
            SpannableString ss = new SpannableString(price);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(13, true); //true表示sp
            ss.setSpan(absoluteSizeSpan, price.length() - 6, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            monthTitle.setText(ss);
            monthDesc.setText(formatMonthPrices(skuDetails)[1]);
        }
    }

    /**
     * Sets all three rows: the first argument feeds the week row, the second the month row and the
     * third the year row. initView passes three nulls, so the fallback prices $ 7.99, $ 19.99 and
     * $ 99.99 show until the queries return.
     */
    private void updatePrices(SkuDetails priceThanSkuDetails, SkuDetails sixMonSkuDetails, SkuDetails yearSkuDetails) {

        monthTitle.setText(formatMonthPrices(sixMonSkuDetails)[0]);
        monthDesc.setText(formatMonthPrices(sixMonSkuDetails)[1]);

        String[] yearPrices = formatYearPrices(yearSkuDetails);
        yearTitle.setText(yearPrices[0]);
        yearDesc.setText(yearPrices[1]);

        String[] threeMonPrices = formatWeekPrices(priceThanSkuDetails);
        weekTitle.setText(threeMonPrices[0]);
        weekDesc.setText(threeMonPrices[1]);
    }

    /**
     * Works like setMonthPrice but for the week row, and sizes the last 5 characters of the
     * free-trial title at 13 sp.
     */
    private void setWeekPrice(SkuDetails skuDetails) {
        if (skuDetails != null) {
            String price = formatWeekPrices(skuDetails)[0];
            SpannableString ss = new SpannableString(price);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(13, true); //true表示sp
            ss.setSpan(absoluteSizeSpan, price.length() - 5, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            weekTitle.setText(ss);
            weekDesc.setText(formatWeekPrices(skuDetails)[1]);
        }
    }

    private void setYearPrice(SkuDetails skuDetails) {
        if (skuDetails != null) {
            String[] prices = formatYearPrices(skuDetails);
            yearTitle.setText(prices[0]);
            yearDesc.setText(prices[1]);
        }
    }

    /**
     * Empty SKUs and a missing billing service are ignored. The purchase result arrives later
     * through billingListener.
     */
    private void startPurchase(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return;
        }

        if (billing != null) {
            billing.buySub(this, sku);
        }
    }

    private String[] formatMonthPrices(SkuDetails skuDetails) {
        // Falls back to a fixed price when no detail is known. Example: a null detail gives "$
        // 19.99 /" followed by the Month string.
        String price0 = skuDetails == null ? "$ 19.99" : skuDetails.getPrice();
        String month = getString(R.string.Month);
        String price = String.format(Locale.getDefault(),
                "%s /%s", price0, month);
        String autoSub = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.month));
        return new String[]{price, autoSub};
    }

    private String[] formatWeekPrices(SkuDetails skuDetails) {
        String price0 = skuDetails == null ? "$ 7.99" : skuDetails.getPrice();
        // The week title shows the free-trial text with 3 filled in rather than a price; the price
        // goes into the description.
        String price = String.format(Locale.getDefault(), getString(R.string.FreeTrial), "3");
        // Three arguments are passed: the price, the Week label, and the week label for the
        // AutoSub text appended to the pattern. With a null detail the description starts "$ 7.99
        // /".
        String per = String.format(Locale.getDefault(),
                "%s /%s, " + getString(R.string.AutoSub), price0, getString(R.string.Week), getString(R.string.week));
        return new String[]{price, per};
    }

    private String[] formatYearPrices(SkuDetails skuDetails) {
        String price0 = skuDetails == null ? "$ 99.99" : skuDetails.getPrice();
        String year = getString(R.string.Year);
        String price = String.format(Locale.getDefault(),
                "%s /%s", price0, year);
        String autoSub = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.year));
        return new String[]{price, autoSub};
    }

    /**
     * Runs for the close button, for the purchase callback and for any other finish. Unlocking is
     * re-enabled only when neither a plan nor restore was tapped and no ringName extra was
     * supplied.
     */
    @Override
    public void finish() {
        if (promptOnExit) {
            if (TextUtils.isEmpty(ringName)) {
                ColorAppManager.getInstance().setUnlockEnabled(true);
            }
        }
        super.finish();
    }

    @Override
    protected void initView() {
        yearView = findViewById(R.id.year);
        monthView = findViewById(R.id.month);
        weekView = findViewById(R.id.week);
        yearTitle = (TextView) findViewById(R.id.year_title);
        yearDesc = (TextView) findViewById(R.id.year_desc);
        monthTitle = (TextView) findViewById(R.id.month_title);
        monthDesc = (TextView) findViewById(R.id.month_desc);
        weekTitle = (TextView) findViewById(R.id.week_title);
        weekDesc = (TextView) findViewById(R.id.week_desc);
        ruleText = (TextView) findViewById(R.id.rule_text);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        yearView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        findViewById(R.id.terms_use).setOnClickListener(this);
        findViewById(R.id.policy).setOnClickListener(this);
        findViewById(R.id.license).setOnClickListener(this);

        Intent intent = getIntent();
        // ringName is read here from the launching intent; finish depends on it.
        ringName = intent.getStringExtra("ringName");
        billing = ColorAppManager.getInstance().getBillingService();
        billing.setOnIapListener(billingListener);
        // Shows the fallback yearly price in the rule text until the year query replaces it.
        ruleText.setText(String.format(getString(R.string.sub_rule_detail), "$ 99.99"));
        updatePrices(null, null, null);
        // The three SKU queries are started off the main thread. Each callback posts its update
        // back with runOnUiThread because views may only be changed on the UI thread. A null or
        // empty result list leaves the fallback text in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> idlist = new ArrayList<>();
                idlist.add("com.chuanmo.android.funcolor.one.week");
                billing.querySubDetails(idlist, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            runOnUiThread(() -> setWeekPrice(skuDetails));
                        }
                    }
                });
                List<String> mons = new ArrayList<>();
                mons.add("com.chuanmo.android.funcolor.one.month");
                billing.querySubDetails(mons, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            SkuDetails skuDetails = skuDetailsList.get(0);

                            runOnUiThread(() -> setMonthPrice(skuDetails));
                        }
                    }
                });
                List<String> moths = new ArrayList<>();
                moths.add("com.chuanmo.android.funcolor.one.year");
                billing.querySubDetails(moths, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            SkuDetails skuDetails = skuDetailsList.get(0);

                            // The year result updates both the year row and the price in the rule
                            // text.
                            runOnUiThread(() -> {
                                setYearPrice(skuDetails);
                                if (null != skuDetails) {
                                    ruleText.setText(String.format(getString(R.string.sub_rule_detail), skuDetails.getPrice()));
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.terms_use:
                ShareUtils.openUrl(this, getString(R.string.terms_of_use_link));
                break;
            // Restore only refreshes VIP state and does not close the screen. It clears
            // promptOnExit, so a later close skips re-enabling unlocking.
            case R.id.restore:
                promptOnExit = false;
                ColorAppManager.getInstance().refreshVip();
                break;
            // Each plan tap clears promptOnExit before starting the purchase, so closing after a
            // cancelled purchase also skips re-enabling unlocking.
            case R.id.week:
                promptOnExit = false;
                startPurchase("com.chuanmo.android.funcolor.one.week");
                break;
            case R.id.month:
                promptOnExit = false;
                startPurchase("com.chuanmo.android.funcolor.one.month");
                break;
            case R.id.year:
                promptOnExit = false;
                startPurchase("com.chuanmo.android.funcolor.one.year");
                break;
            case R.id.policy:
                ShareUtils.openUrl(this, getString(R.string.privacy_policy_link));
                break;
            case R.id.license:
                ShareUtils.openUrl(this, getString(R.string.license_link));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so the shared billing service no longer calls into this destroyed
        // activity.
        if (billing != null) {
            billing.setOnIapListener(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_layout;
    }

}
