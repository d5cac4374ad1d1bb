/*
 * Callback set for the billing flow; every method has an empty default, so an implementation
 * overrides only the events it needs.
 */
package com.belvaren.googlepay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface GoogleBillingListener {

    /**
     * Gets every purchase update from the manager's client whatever its response code, so
     * implementations check billingResult first.
     */
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
    }

    /*
    新版查询成功返回结果
     */
    default void onProductDetailsSus(List<ProductDetails> productDetails) {
    }

    /*
    旧版查询成功返回结果
     */
    default void onProductDetailsSusOld(List<SkuDetails> productDetails) {
    }

    default void onConsumeSus(Purchase purchase) {
    }

    default void onServerconfirm(Purchase purchase) {
    }

    default void onQueryHistory(List<PurchaseHistoryRecord> purchases) {

    }

}
