// Part of the Play Billing stand-in: see BillingClient.
package com.android.billingclient.api;

import org.json.JSONObject;

/** An in-app product of the store's catalog, as the older SkuDetails API gives it. */
public class SkuDetails {
    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
