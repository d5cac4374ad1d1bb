/*
 * Runs the Google Play Billing steps for in-app products on the client held by
 * GoogleBillingManager: query product details, launch a purchase, consume it and pass it on for
 * server confirmation. A feature check on the connected client chooses between the ProductDetails
 * API and the older SkuDetails API, and each path has its own launch method. Results reach the
 * caller through a GoogleBillingListener; the manager's listener is replaced by the one passed to
 * a launch only when that launch returns OK. The manager's client must be created and connected
 * first, or queries and consumption return with no callback.
 */
package com.belvaren.googlepay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillHelper {

    private static final String TAG = "GooglePayMain";

    /**
     * Returns with no callback when no ids are given or the client is not connected. Otherwise
     * both request forms are built from the same ids, for example ids "a","b" give two Product
     * entries of the given type and the SKU list [a, b], and only the form matching the feature
     * check is sent.
     */
    public void onQuerySkuDetailsAsync(GoogleBillingListener billingListener, String type,
                                       String... productIds) {
        if (productIds == null || productIds.length == 0) {
            return;
        }

        if (!GoogleBillingManager.getInstance().isReady()) {
            return;
        }

        boolean isNewVersion = false;

        // The feature check runs on each query, so the chosen API follows the connected client; an
        // OK response selects the ProductDetails path.
        int respCode = GoogleBillingManager.getInstance().getBillingClient().isFeatureSupported("fff").getResponseCode();
        if (respCode == BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, " 新版本goole    平台支持~~~");
            isNewVersion = true;
        } else {
            Log.e(TAG, " 旧版本goole    平台支持~~~");
        }

        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        List<String> skuIds = new ArrayList<>();

        for (String productId : productIds) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build());
            skuIds.add(productId);
        }
        if (isNewVersion) {
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(list)
                    .build();
            GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingListener != null) {
                        billingListener.onProductDetailsSus(productDetailsList);
                    }
                } else {
                    // A failed new-style query only logs the code and debug message and the
                    // listener hears nothing; the legacy path below drops failures without a log.
                    Log.e(TAG, "code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
                }
            });
        } else {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skuIds).build();
            GoogleBillingManager.getInstance().getBillingClient().querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (billingListener != null) {
                            billingListener.onProductDetailsSusOld(skuDetailsList);
                        }
                    }
                }
            });

        }
    }

    /**
     * Launches the purchase screen for one product. playerId and orderId travel with the purchase
     * as account and profile identifiers, so they come back on the resulting Purchase and can tie
     * it to a player and an order. A null product returns without launching.
     */
    public void onOpenGooglePlay(GoogleBillingListener billingListener, Activity activity,
                                 ProductDetails productDetails, String playerId, String orderId) {
        if (productDetails == null) {
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .setObfuscatedAccountId(playerId)
                .setObfuscatedProfileId(orderId)
                .build();
        BillingResult result = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, billingFlowParams);
        // Only a successful launch installs this listener on the manager, so the purchase update
        // reaches it; on failure the previous listener stays.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GoogleBillingManager.getInstance().setBillingListener(billingListener);
        }
    }

    /**
     * Same flow for the SkuDetails path, used when the query returned legacy results.
     */
    public void onOpenGooglePlayOld(GoogleBillingListener billingListener, Activity activity,
                                    SkuDetails skuDetails, String playerId, String orderId) {
        if (skuDetails == null) {
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(playerId)
                .setObfuscatedProfileId(orderId)
                .build();
        BillingResult result = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, billingFlowParams);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GoogleBillingManager.getInstance().setBillingListener(billingListener);
        }
    }

    /**
     * Consumes a purchase by its token so a consumable product can be bought again; does nothing
     * if the client is not connected. purchase must not be null, since its token is read before
     * any check.
     */
    public void onConsumeAsync(GoogleBillingListener billingListener, Purchase purchase) {

        if (!GoogleBillingManager.getInstance().isReady()) {
            return;
        }
        Log.i(TAG, "android onConsumeAsync");
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        // 消耗完成回调
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            // On OK the listener receives the original Purchase, not just the token, so the caller
            // can pass it on to onConfirmToServer.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (billingListener != null) {
                    Log.i(TAG, "android BillingResponseCode.OK");
                    billingListener.onConsumeSus(purchase);
                } else {
                    Log.e(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
                }
            }
        };
        GoogleBillingManager.getInstance().getBillingClient().consumeAsync(params, listener);

    }

    /**
     * Only forwards the purchase to the listener; nothing is sent from here.
     */
    public void onConfirmToServer(GoogleBillingListener billingListener, Purchase purchase) {
        if (billingListener != null) {
            //本地消耗成功后在去通知后台
            billingListener.onServerconfirm(purchase);
        }
    }
}
