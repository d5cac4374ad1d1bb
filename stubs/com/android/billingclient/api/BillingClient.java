// Stand-in for the Play Billing Library and the Play Store behind it, a billing service that is
// not rebuilt here. The store sells the in-app products of catalog.json beside this file. A
// purchase flow answers unpaid (USER_CANCELED, no purchase) unless a test has called
// payNextFlow(); a paid purchase stays owned until it is consumed. As with the library, every
// callback comes on the main looper after the call has returned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own builder: newBuilder ignores the context and hands back the client itself, where
 * the library returns a separate BillingClient.Builder.
 */
public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The feature name of the ProductDetails API. */
    private static final String PRODUCT_DETAILS = "fff";

    private static Map<String, JSONObject> catalog;
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean productDetailsSupported = true;
    private static boolean nextFlowPaid;
    private static int orders;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    /** Only a test calls this: whether the store offers the ProductDetails API. */
    public static void setProductDetailsSupported(boolean supported) {
        productDetailsSupported = supported;
    }

    /** Only a test calls this: the next purchase flow is paid. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    /**
     * Setup always reports OK and onBillingServiceDisconnected is never called, whereas the
     * library can report a setup error or a dropped service.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Only the ProductDetails feature can be reported as supported; any other feature name gives
     * FEATURE_NOT_SUPPORTED, unlike the library.
     */
    public BillingResult isFeatureSupported(String feature) {
        boolean supported = PRODUCT_DETAILS.equals(feature) && productDetailsSupported;
        return result(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            JSONObject json = catalog().get(product.productId);
            if (json != null) {
                found.add(new ProductDetails(json));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            JSONObject json = catalog().get(sku);
            if (json != null) {
                found.add(new SkuDetails(json));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * A paid flow for a product that is still owned adds a second purchase here, where the library
     * answers ITEM_ALREADY_OWNED; no purchase screen is shown and the call always returns OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        if (paid) {
            Purchase purchase = new Purchase("GPA." + (++orders), activity.getPackageName(), params.productId(),
                    UUID.randomUUID().toString(),
                    new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * The product type is ignored, so every owned purchase is listed.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean wasOwned = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        int code = wasOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(result(code), params.purchaseToken));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }

    private static synchronized Map<String, JSONObject> catalog() {
        if (catalog == null) {
            catalog = new LinkedHashMap<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
                JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    catalog.put(product.getString("productId"), product);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("catalog.json of the billing stand-in", e);
            }
        }
        return catalog;
    }
}
