/*
 * Implements BillingApi on a Play Billing BillingClient. Completed purchases arrive in the
 * PurchasesUpdatedListener set up in the constructor, which routes each one by its first SKU. A
 * picture unlock is consumed so it can be bought again, remove-ads and other one-time items are
 * acknowledged, and subscriptions are acknowledged and grant VIP, with prices fetched
 * asynchronously for analytics. The constructor does not connect, and each client-facing method
 * checks isReady first, returning early or with false, "" or null while disconnected. All results
 * go to one optional IapListener.
 */
package com.bralazo.color.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * google-play Billing
 */
public final class BillingHelper implements BillingApi {

    /**
     * Optional overrides for the acknowledge and consume callbacks; while null,
     * acknowledgePurchase and consumePurchase use the logging defaults below.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private ConsumeResponseListener consumeListener;
    /**
     * Single receiver of purchase results, replaced by setOnIapListener; every call site
     * null-checks it.
     */
    protected IapListener iapListener;

    private AcknowledgePurchaseResponseListener defaultAcknowledgeListener = new AcknowledgeLogger();
    private ConsumeResponseListener defaultConsumeListener = new ConsumeLogger();
    private BillingClientStateListener stateListener = new BillingStateLogger();
    private BillingClient billingClient;

    /**
     * Builds the client with the purchase listener and pending purchases enabled, which the
     * library's builder requires before build; no connection is opened here.
     */
    public BillingHelper(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Code 0 is BillingResponseCode.OK; an OK result with a null list falls through to
                // the logging branch at the end.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // State 1 is PURCHASED; pending purchases are skipped, so nothing is
                        // granted or acknowledged until a later update reports them as purchased.
                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }
                        // Only the first SKU of a purchase decides its handling, and SKU matching
                        // ignores case.
                        String sku = purchase.getSkus().get(0);
                        String orderId = purchase.getOrderId();
                        if ("com.chuanmo.android.funcolor.unlock.pic".equalsIgnoreCase(sku)) {
                            reportInAppPrice(sku, orderId);
                            if (iapListener != null) {
                                iapListener.onPictureUnlocked();
                            }
                            //consume purchase of picturePurchase , the item can be bought repeatedly
                            consumePurchase(purchase);
                        } else if ("com.chuanmo.android.funcolor.removeads".equalsIgnoreCase(sku)) {
                            // Ad removal is persisted before reporting; onPurchased receives price
                            // 0 and empty strings because no price lookup is made on this path.
                            ColorAppManager.getInstance().setRemoveAds(true);
                            reportInAppPrice(sku, orderId);
                            if (iapListener != null)
                                iapListener.onPurchased(sku, 0D,"","");
                            acknowledgePurchase(purchase);
                        } else if ("com.chuanmo.android.funcolor.one.week".equalsIgnoreCase(sku)
                                || "com.chuanmo.android.funcolor.one.month".equalsIgnoreCase(sku)
                                || "com.chuanmo.android.funcolor.one.year".equalsIgnoreCase(sku)) {
                            // Subscriptions are acknowledged and grant VIP; their onPurchased is
                            // sent later from reportSubPrice once details arrive, and never if
                            // that lookup returns nothing.
                            acknowledgePurchase(purchase);
                            ColorAppManager.getInstance().setVip(true);
                            reportSubPrice(sku,orderId);
                        } else {
                            // Any other SKU is reported and acknowledged without notifying the
                            // listener.
                            reportInAppPrice(sku, orderId);
                            acknowledgePurchase(purchase);
                        }
                    }

                } else if (billingResult.getResponseCode() == 1) {
                    // The user cancelled the purchase flow; nothing to log.
                } else {
                    // Handle any other error codes.
                    Log.d("BillingHelper", "onPurchasesUpdated TransactionDetails is null");
                }
            }
        });
        builder.enablePendingPurchases();
        this.billingClient = builder.build();
    }

    /**
     * Looks up one in-app product and logs its price through AnalyticsUtil, forwarding the second
     * argument unchanged; it does nothing when disconnected or when no details come back.
     */
    private void reportInAppPrice(String sku, String purchaseToken) {
        if (isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            queryInAppDetails(skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        SkuDetails ski = skuDetailsList.get(0);
                        String currencyType = ski.getPriceCurrencyCode();
                        // Prices arrive in micros: 990000 / 1000000.0 gives 0.99.
                        double price = ski.getPriceAmountMicros() / 1000000.0;
                        AnalyticsUtil.reportInAppPrice(sku,currencyType,price,purchaseToken);
                    }
                }
            });
        }
    }

    /**
     * The same lookup for a subscription, and also the only point where subscription purchases
     * reach onPurchased, carrying the fetched price and currency.
     */
    private void reportSubPrice(String sku, String purchaseToken) {
        if (isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            querySubDetails(skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        SkuDetails ski = skuDetailsList.get(0);
                        String currencyType = ski.getPriceCurrencyCode();
                        double price = ski.getPriceAmountMicros() / 1000000.0;
                        AnalyticsUtil.reportSubPrice(sku,currencyType,price,purchaseToken);
                        if (iapListener != null) {
                            iapListener.onPurchased(sku, price,currencyType,purchaseToken);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void endConnection() {
        billingClient.startConnection(stateListener);
    }

    /**
     * Two asynchronous steps: fetch the in-app product's details, then launch the purchase screen
     * on the activity from the callback. If no details return, nothing is shown; the outcome
     * arrives later in the constructor's PurchasesUpdatedListener, and the launch response code is
     * discarded.
     */
    @Override
    public void buy(Activity activity, String sku) {
        if (!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        queryInAppDetails(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails ski = skuDetailsList.get(0);
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(ski);
                    BillingFlowParams flowParams = builder.build();

                    billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                }
            }
        });
    }


    /**
     * Checks cached subscriptions, then cached one-time purchases, and returns true on the first
     * PURCHASED item whose first SKU is in the given list, so listed one-time products match too.
     * Returns false while disconnected, or when neither query returns OK with a match.
     */
    @Override
    public boolean isSubscribed(List<String> sku) {
        if (!isReady()) {
            Log.e("BillingHelper", "isSubscribed: Billing client is disconnected");
            return false;
        }
        Purchase.PurchasesResult subPurchases = queryPurchases("subs");
        if (null != subPurchases) {
            if (subPurchases.getResponseCode() == 0) {
                subPurchases.getBillingResult();
                List<Purchase> subList = subPurchases.getPurchasesList();
                if (subList != null) {
                    for (Purchase purchase : subList) {
                        if (purchase != null && purchase.getPurchaseState() == 1 && sku.contains(purchase.getSkus().get(0))) {
                            return true;
                        }
                    }
                }
            }
        }

        Purchase.PurchasesResult inAppPurchases = queryPurchases("inapp");
        if (null != inAppPurchases) {
            if (inAppPurchases.getResponseCode() == 0) {
                inAppPurchases.getBillingResult();
                List<Purchase> iapList = inAppPurchases.getPurchasesList();
                if (iapList != null) {
                    for (Purchase purchase : iapList) {
                        if (purchase != null && purchase.getPurchaseState() == 1 && sku.contains(purchase.getSkus().get(0))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * While disconnected the listener is never called, so a caller waiting on it gets no answer;
     * otherwise the query runs asynchronously for type inapp.
     */
    @Override
    public void queryInAppDetails(List<String> sku, SkuDetailsResponseListener skuDetailsResponseListener) {
        if (!isReady()) {
            Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(sku);
        params.setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Same two-step flow as buy, using subscription product details.
     */
    @Override
    public void buySub(Activity activity, String sku) {
        if (!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        querySubDetails(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails ski = skuDetailsList.get(0);
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(ski);
                    BillingFlowParams flowParams = builder.build();
                    billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                }
            }
        });

    }

    /**
     * Returns the first PURCHASED subscription among the week, month and year SKUs, or "" when
     * disconnected, when the query fails or when none is active.
     */
    @Override
    public String getSubscribedSku() {
        String sub = "";
        if (!isReady()) {
            return sub;
        }
        List<String> skus = new ArrayList<>();
        skus.add("com.chuanmo.android.funcolor.one.week");
        skus.add("com.chuanmo.android.funcolor.one.month");
        skus.add("com.chuanmo.android.funcolor.one.year");
        Purchase.PurchasesResult subPurchases = queryPurchases("subs");
        if (null != subPurchases) {
            if (subPurchases.getResponseCode() == 0) {
                subPurchases.getBillingResult();
                List<Purchase> subList = subPurchases.getPurchasesList();
                if (subList != null) {
                    for (Purchase purchase : subList) {
                        if (purchase != null && purchase.getPurchaseState() == 1 && skus.contains(purchase.getSkus().get(0))) {
                            return purchase.getSkus().get(0);
                        }
                    }
                }
            }
        }
        return sub;
    }

    /**
     * Subscription counterpart of queryInAppDetails, with the same silent skip while disconnected.
     */
    @Override
    public void querySubDetails(List<String> sku, SkuDetailsResponseListener skuDetailsResponseListener) {
        if (!isReady()) {
            Log.e("BillingHelper", "querySubDetails: Billing client is disconnected");
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(sku);
        params.setType("subs");

        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }


    @Override
    public boolean isReady() {
        // Null-safe readiness check that the client-facing methods rely on before touching
        // billingClient.
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Consuming lets the same product be bought again; unlike most calls here it does not check
     * isReady.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder consumePara = ConsumeParams.newBuilder();
        consumePara.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = consumePara.build();
        billingClient.consumeAsync(consumeParams, consumeListener == null ? defaultConsumeListener : consumeListener);
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Only completed purchases not yet acknowledged are sent, so repeated updates for one
        // purchase do not acknowledge it twice.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
            acknowledgePurchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams parms = acknowledgePurchaseParamsBuilder.build();
            billingClient.acknowledgePurchase(parms, acknowledgeListener == null ? defaultAcknowledgeListener : acknowledgeListener);
        }
    }

    /**
     * Synchronous query of the client's cached purchases for a type such as subs or inapp; returns
     * null while disconnected, which both callers check.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            Log.e("BillingHelper", "queryPurchases: Billing client is disconnected");
            return null;
        }
        return billingClient.queryPurchases(skuType);
    }

    @Override
    public void setOnIapListener(IapListener iapListener) {
        this.iapListener = iapListener;
    }
}
