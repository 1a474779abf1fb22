package com.bralazo.color.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * google-play Billing
 */
public final class BillingHelper implements BillingApi {

    private com.android.billingclient.api.b acknowledgeListener;
    private i consumeListener;
    protected IapListener iapListener;

    private com.android.billingclient.api.b defaultAcknowledgeListener = new AcknowledgeLogger();
    private i defaultConsumeListener = new ConsumeLogger();
    private com.android.billingclient.api.e_2 stateListener = new BillingStateLogger();
    private com.android.billingclient.api.c_2 billingClient;

    public BillingHelper(Context context) {
        com.android.billingclient.api.c_2.a builder = com.android.billingclient.api.c_2.e(context);
        builder.c(new l() {
            @Override
            public void a(g billingResult, List<k> purchases) {
                if (billingResult.b() == 0 && purchases != null) {
                    for (k purchase : purchases) {
                        if (purchase.c() != 1) {
                            continue;
                        }
                        String sku = purchase.f();
                        String orderId = purchase.a();
                        if ("com.chuanmo.android.funcolor.unlock.pic".equalsIgnoreCase(sku)) {
                            reportInAppPrice(sku, orderId);
                            if (iapListener != null) {
                                iapListener.onPictureUnlocked();
                            }
                            //consume purchase of picturePurchase , the item can be bought repeatedly
                            consumePurchase(purchase);
                        } else if ("com.chuanmo.android.funcolor.removeads".equalsIgnoreCase(sku)) {
                            ColorAppManager.getInstance().setRemoveAds(true);
                            reportInAppPrice(sku, orderId);
                            if (iapListener != null)
                                iapListener.onPurchased(sku, 0D,"","");
                            acknowledgePurchase(purchase);
                        } else if ("com.chuanmo.android.funcolor.one.week".equalsIgnoreCase(sku)
                                || "com.chuanmo.android.funcolor.one.month".equalsIgnoreCase(sku)
                                || "com.chuanmo.android.funcolor.one.year".equalsIgnoreCase(sku)) {
                            acknowledgePurchase(purchase);
                            ColorAppManager.getInstance().setVip(true);
                            reportSubPrice(sku,orderId);
                        } else {
                            reportInAppPrice(sku, orderId);
                            acknowledgePurchase(purchase);
                        }
                    }

                } else if (billingResult.b() == 1) {
                    // The user cancelled the purchase flow; nothing to log.
                } else {
                    // Handle any other error codes.
                    Log.d("BillingHelper", "onPurchasesUpdated TransactionDetails is null");
                }
            }
        });
        builder.b();
        this.billingClient = builder.a();
    }

    private void reportInAppPrice(String sku, String purchaseToken) {
        if (isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            queryInAppDetails(skuList, new o() {
                @Override
                public void a(g billingResult, List<m> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        m ski = skuDetailsList.get(0);
                        String currencyType = ski.d();
                        double price = ski.c() / 1000000.0;
                        AnalyticsUtil.reportInAppPrice(sku,currencyType,price,purchaseToken);
                    }
                }
            });
        }
    }

    private void reportSubPrice(String sku, String purchaseToken) {
        if (isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            querySubDetails(skuList, new o() {
                @Override
                public void a(g billingResult, List<m> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        m ski = skuDetailsList.get(0);
                        String currencyType = ski.d();
                        double price = ski.c() / 1000000.0;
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
        billingClient.h(stateListener);
    }

    @Override
    public void buy(Activity activity, String sku) {
        if (!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        queryInAppDetails(skuList, new o() {
            @Override
            public void a(g billingResult, List<m> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    m ski = skuDetailsList.get(0);
                    f_2.a builder = f_2.e();
                    builder.b(ski);
                    f_2 flowParams = builder.a();

                    billingClient.d(activity, flowParams).b();
                }
            }
        });
    }


    @Override
    public boolean isSubscribed(List<String> sku) {
        if (!isReady()) {
            Log.e("BillingHelper", "isSubscribed: Billing client is disconnected");
            return false;
        }
        k.a subPurchases = queryPurchases("subs");
        if (null != subPurchases) {
            if (subPurchases.c() == 0) {
                subPurchases.a();
                List<k> subList = subPurchases.b();
                if (subList != null) {
                    for (k purchase : subList) {
                        if (purchase != null && purchase.c() == 1 && sku.contains(purchase.f())) {
                            return true;
                        }
                    }
                }
            }
        }

        k.a inAppPurchases = queryPurchases("inapp");
        if (null != inAppPurchases) {
            if (inAppPurchases.c() == 0) {
                inAppPurchases.a();
                List<k> iapList = inAppPurchases.b();
                if (iapList != null) {
                    for (k purchase : iapList) {
                        if (purchase != null && purchase.c() == 1 && sku.contains(purchase.f())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void queryInAppDetails(List<String> sku, o skuDetailsResponseListener) {
        if (!isReady()) {
            Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
            return;
        }
        n.a params = n.c();
        params.b(sku);
        params.c("inapp");

        billingClient.g(params.a(), skuDetailsResponseListener);
    }

    @Override
    public void buySub(Activity activity, String sku) {
        if (!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        querySubDetails(skuList, new o() {
            @Override
            public void a(g billingResult, List<m> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    m ski = skuDetailsList.get(0);
                    f_2.a builder = f_2.e();
                    builder.b(ski);
                    f_2 flowParams = builder.a();
                    billingClient.d(activity, flowParams).b();
                }
            }
        });

    }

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
        k.a subPurchases = queryPurchases("subs");
        if (null != subPurchases) {
            if (subPurchases.c() == 0) {
                subPurchases.a();
                List<k> subList = subPurchases.b();
                if (subList != null) {
                    for (k purchase : subList) {
                        if (purchase != null && purchase.c() == 1 && skus.contains(purchase.f())) {
                            return purchase.f();
                        }
                    }
                }
            }
        }
        return sub;
    }

    @Override
    public void querySubDetails(List<String> sku, o skuDetailsResponseListener) {
        if (!isReady()) {
            Log.e("BillingHelper", "querySubDetails: Billing client is disconnected");
            return;
        }
        n.a params = n.c();
        params.b(sku);
        params.c("subs");

        billingClient.g(params.a(), skuDetailsResponseListener);
    }


    @Override
    public boolean isReady() {
        return billingClient != null && billingClient.c();
    }

    public void consumePurchase(k purchase) {
        h.a consumePara = h.b();
        consumePara.b(purchase.d());
        h consumeParams = consumePara.a();
        billingClient.b(consumeParams, consumeListener == null ? defaultConsumeListener : consumeListener);
    }

    public void acknowledgePurchase(k purchase) {
        if (purchase.c() == 1 && !purchase.g()) {
            com.android.billingclient.api.a.a_2 acknowledgePurchaseParamsBuilder = com.android.billingclient.api.a.b();
            acknowledgePurchaseParamsBuilder.b(purchase.d());
            com.android.billingclient.api.a parms = acknowledgePurchaseParamsBuilder.a();
            billingClient.a(parms, acknowledgeListener == null ? defaultAcknowledgeListener : acknowledgeListener);
        }
    }

    public k.a queryPurchases(String skuType) {
        if (!isReady()) {
            Log.e("BillingHelper", "queryPurchases: Billing client is disconnected");
            return null;
        }
        return billingClient.f(skuType);
    }

    @Override
    public void setOnIapListener(IapListener iapListener) {
        this.iapListener = iapListener;
    }
}
