// Part of the Play Billing stand-in: see BillingClient.
package com.android.billingclient.api;

import org.json.JSONObject;

/** An in-app product of the store's catalog. */
public class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /**
     * Never null here; the library gives null for a product without a one-time offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }
}
