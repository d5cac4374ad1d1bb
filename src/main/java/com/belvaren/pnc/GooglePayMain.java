/*
 * Connects Unity calls to Google Play in-app billing through GoogleBillHelper, and reports results
 * back to the Unity object "Msdk" as JSON strings. One inner listener serves two flows, and the
 * shared IsQuery flag decides which one a product-details callback belongs to: a price query fills
 * MainActivity.activityContext.mapQuery, while a purchase stores the price in
 * PayCurrency/PayAmount and opens the purchase flow. Purchases are kept in
 * MainActivity.activityContext.purchaseList and consumed only when Unity later calls
 * onGooglePlayFinish. The restore path, QueryProductPurseState, looks up prices in mapQuery, so
 * OnQueryProductInfo must already have covered those product ids.
 */
package com.belvaren.pnc;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.belvaren.googlepay.GoogleBillHelper;
import com.belvaren.googlepay.GoogleBillingListener;
import com.belvaren.googlepay.GoogleBillingManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePayMain {
    private static final String TAG = "GooglePayMain";
    /**
     * playerId and orderId hold the values from the latest onClickGooglePlay until the details
     * callback hands them to onOpenGooglePlay.
     */
    private String playerId;
    private String orderId;
    /**
     * PayCurrency and PayAmount are written in the purchase branch of the details callbacks and
     * read by onServerconfirm, so they describe the most recently started purchase.
     */
    private String PayCurrency;
    private String PayAmount;

    private GoogleBillHelper billProxy = new GoogleBillHelper();
    private GoogleBillingListenerImpl billingListenerImpl = new GoogleBillingListenerImpl();
    /**
     * A single flag for all calls, so each details callback is routed by whichever of
     * onClickGooglePlay or OnQueryProductInfo ran last.
     */
    private boolean IsQuery = false;  //查询商品信息时为true，购买时为false

    public void onClickGooglePlay(String productid,String playerid,String orderid) {
        Log.e(TAG, "onClickGooglePlay ");
        // Must be false before the query starts, so the details callback takes the purchase branch
        // and opens the purchase flow for the one product.
        IsQuery = false;
        playerId = playerid;
        orderId = orderid;
        //查询需要购买的商品
        billProxy.onQuerySkuDetailsAsync(billingListenerImpl, BillingClient.ProductType.INAPP, productid);
    }

    public void onGooglePlayFinish(){
        Log.i(TAG, "android onGooglePlayFinish");
        Log.i(TAG, "purchases: "+MainActivity.activityContext.purchaseList.size());
        // Consumes every purchase in the shared list, whether it was filled by onPurchasesUpdated
        // or by the restore query in QueryProductPurseState.
        for (Purchase p : MainActivity.activityContext.purchaseList) {
            //消耗商品
            Log.i(TAG, "android 循环消耗商品");
            billProxy.onConsumeAsync(billingListenerImpl, p);
        }
    }


    //查询商品信息，结果通过回调发给u3d
    public void OnQueryProductInfo(String[] productIds) {
        // Set before the async query, so the callback builds the price map instead of starting a
        // purchase.
        IsQuery = true;
        //查询需要购买的商品
        billProxy.onQuerySkuDetailsAsync(billingListenerImpl, BillingClient.ProductType.INAPP, productIds);
    }

    public void QueryProductPurseState() {
        Log.i(TAG, "QueryProductPurseState");
        // queryPurchasesAsync returns the user's current in-app purchases, which includes ones
        // paid but not yet consumed, so each can be granted again through GooglePaySupplyStart.
        GoogleBillingManager.getInstance().getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                        // billingResult 包含查询结果的状态码和消息
                        // purchasesList 是购买记录列表
                        //此为补单提示
                        Log.i(TAG, "billingResult.getResponseCode() ==== " + billingResult.getResponseCode());
                        Log.i(TAG, "purchasesList ==== " + purchasesList.size());
                        //先清空队列
                        MainActivity.activityContext.purchaseList.clear();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                            for (Purchase purchase : purchasesList) {
                                Log.i(TAG, "商品状态: " + purchase.getPurchaseState());
                                Log.i(TAG, "商品 getObfuscatedAccountId: " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                Log.i(TAG, "商品 getObfuscatedProfileId: " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                // 1 is the Billing library's Purchase.PurchaseState.PURCHASED, so
                                // pending (unpaid) purchases are skipped.
                                if (1 == purchase.getPurchaseState()) {
                                    //已支付的订单，直接通知u3d给玩家商品
                                    Log.i(TAG, "当前商品有挂起的订单: " + purchase.getOrderId());
                                    if (billingListenerImpl!=null){
                                        // The purchase is added to the list before Unity is
                                        // notified, so it can be consumed once Unity calls
                                        // onGooglePlayFinish.
                                        MainActivity.activityContext.purchaseList.add(purchase);
                                        billingListenerImpl.onServerconfirmBySupply(purchase);
                                    }
                                }
                            }
                        }
                    }
                });
    }



    /**
     * 所有回调接口的逻辑实现类，接口列表 {@link GoogleBillingListener}
     */
    private class GoogleBillingListenerImpl implements GoogleBillingListener {

        /**
         * 查询商品成功回调
         *
         * @param productDetails 查询到的商品
         */
        @Override
        public void onProductDetailsSus(List<ProductDetails> productDetails) {
            // Runs the interface's default method first, then the handling below.
            GoogleBillingListener.super.onProductDetailsSus(productDetails);

            // A null or empty list only logs, so neither Unity nor the purchase flow hears
            // anything.
            if(productDetails != null && productDetails.size() > 0){
                //查询的时候
                if (IsQuery) {
                    // mapQuery keeps only the latest query's products; the restore lookups in
                    // GetPayAmountByProductid depend on that product still being present.
                    MainActivity.activityContext.mapQuery.clear();
                    // The JSON sent to Unity is keyed by list position, so two products give
                    // {"0":{...},"1":{...}}, while mapQuery is keyed by product id.
                    Map<String, Map<String, String>> mapQueryAll = new HashMap<>();
                    for (int i=0; i<productDetails.size(); i++){
                        Map<String, String> map = new HashMap<>();
                        map.put("productid", productDetails.get(i).getProductId());
                        map.put("PayCurrency", productDetails.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        // Price in micros, so 0.99 becomes "990000"; the same unit travels to
                        // Unity as Num in the pay results.
                        map.put("PayAmount", String.valueOf(productDetails.get(i).getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
                        map.put("FormattedPrice", String.valueOf(productDetails.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice()));
                        map.put("AllString", productDetails.get(i).toString());
                        mapQueryAll.put(String.valueOf(i), map);
                        MainActivity.activityContext.mapQuery.put(productDetails.get(i).getProductId(), map);
                    }
                    JSONObject productsJson = new JSONObject(mapQueryAll);
                    Log.e(TAG, "GoogleProductSuccessResult: " + productsJson);
                    //查询信息
                    UnityPlayer.UnitySendMessage("Msdk", "GoogleProductSuccessResult", productsJson.toString());
                }
                //购买的时候
                else {
                    //只查询了一个商品
                    ProductDetails details=productDetails.get(0);
                    PayCurrency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    PayAmount = String.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    Log.e(TAG, "onProductDetailsSusPayCurrency: "+PayCurrency);
                    Log.e(TAG, "onProductDetailsSusPayAmount: "+PayAmount);
                    // Passes this listener so the purchase result comes back to
                    // onPurchasesUpdated, along with the playerId and orderId from
                    // onClickGooglePlay.
                    billProxy.onOpenGooglePlay(this, MainActivity.activityContext, productDetails.get(0),playerId,orderId);
                }

            }else{
                Log.e(TAG, "没有查询到相关产品~~~~");
            }
        }

        /**
         * 旧版SkuDetails查询商品成功回调
         *
         * @param productDetails 查询到的商品
         */
        @Override
        public void onProductDetailsSusOld(List<SkuDetails> productDetails) {
            // Same flow as onProductDetailsSus, but for the older SkuDetails type, where getSku
            // and getPrice stand in for getProductId and getFormattedPrice.
            GoogleBillingListener.super.onProductDetailsSusOld(productDetails);
            if(productDetails != null && productDetails.size() > 0){
                //查询的时候
                if (IsQuery) {
                    MainActivity.activityContext.mapQuery.clear();
                    Map<String, Map<String, String>> mapQueryAll = new HashMap<>();
                    for (int i=0; i<productDetails.size(); i++){
                        Map<String, String> map = new HashMap<>();
                        map.put("productid", productDetails.get(i).getSku());
                        map.put("PayCurrency", productDetails.get(i).getPriceCurrencyCode());
                        // Also in micros, so 4.99 becomes "4990000".
                        map.put("PayAmount", String.valueOf(productDetails.get(i).getPriceAmountMicros()));
                        map.put("FormattedPrice", String.valueOf(productDetails.get(i).getPrice()));
                        map.put("AllString", productDetails.get(i).toString());
                        mapQueryAll.put(String.valueOf(i), map);
                        MainActivity.activityContext.mapQuery.put(productDetails.get(i).getSku(), map);
                    }
                    JSONObject productsJson = new JSONObject(mapQueryAll);
                    Log.e(TAG, "GoogleProductSuccessResult: " + productsJson);
                    //查询信息
                    UnityPlayer.UnitySendMessage("Msdk", "GoogleProductSuccessResult", productsJson.toString());
                }
                //购买的时候
                else {
                    //只查询了一个商品
                    SkuDetails skuDetails=productDetails.get(0);
                    PayCurrency = skuDetails.getPriceCurrencyCode();
                    PayAmount = String.valueOf(skuDetails.getPriceAmountMicros());
                    Log.e(TAG, "onProductDetailsSusPayCurrency: "+PayCurrency);
                    Log.e(TAG, "onProductDetailsSusPayAmount: "+PayAmount);
                    billProxy.onOpenGooglePlayOld(this, MainActivity.activityContext, productDetails.get(0),playerId,orderId);
                }

            }else{
                Log.e(TAG, "没有查询到相关产品~~~~");
            }
        }

        /**
         * 购买商品请求后的回调
         *
         * @param purchase 购买的商品列表
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchase) {
            GoogleBillingListener.super.onPurchasesUpdated(billingResult, purchase);
            // A null or empty list ends the callback with no action.
            if (purchase != null && purchase.size() != 0) {
                Log.i(TAG, "purchases: "+purchase.size());
                // Assigns the callback's list itself, replacing whatever the shared list held
                // before, such as entries from a restore query.
                MainActivity.activityContext.purchaseList = purchase;
                for (Purchase p : purchase) {
                    Log.i(TAG, "purchases getObfuscatedAccountId: "+p.getAccountIdentifiers().getObfuscatedAccountId());
                    Log.i(TAG, "purchases getObfuscatedProfileId: "+p.getAccountIdentifiers().getObfuscatedProfileId());
                    Log.i(TAG, "验证购买");
                    // Each purchase is sent for confirmation with this listener.
                    billProxy.onConfirmToServer(this, p);
                }
            }
        }

        /**
         * 商品消耗成功回调
         *
         * @param purchase 被消耗的商品
         */
        @Override
        public void onConsumeSus(Purchase purchase) {
            GoogleBillingListener.super.onConsumeSus(purchase);
            // Only logs; granting happens through the GooglePaySuccessResult message, not here.
            Log.e(TAG, "消费结束，处理自己的业务逻辑~~~");
        }

        /**
         * 服务器验证回调，把购买结果发给u3d
         *
         * @param purchase 购买的商品
         */
        @Override
        public void onServerconfirm(Purchase purchase){
            Log.e(TAG, "服务器验证，处理自己的业务逻辑~~~");
            GoogleBillingListener.super.onServerconfirm(purchase);

            // Num is the micros string from PayAmount (e.g. "990000"), and Code is the currency
            // code, both from the last purchase started in this session.
            Map<String, String> payResult=new HashMap<>();
            payResult.put("PackageName", purchase.getPackageName());
            payResult.put("OrderId", purchase.getOrderId());
            // Only the first product id of the purchase is reported.
            payResult.put("Sku", purchase.getProducts().get(0));//产品id
            payResult.put("Num", PayAmount);//结算金额
            payResult.put("Token", purchase.getPurchaseToken());
            payResult.put("Code", PayCurrency);//货币名称
            // playerId and serverOrderId are read back from the purchase's account and profile
            // identifiers, not from the playerId and orderId fields.
            payResult.put("playerId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            payResult.put("serverOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
            UnityPlayer.UnitySendMessage("Msdk", "GooglePaySuccessResult", new JSONObject(payResult).toString());
        }

        /**
         * 补单返回信息（用户已支付，但商品还没发给玩家）
         * 金额和货币从之前查询的商品信息中取
         *
         * @param purchase 购买的商品
         */
        public void onServerconfirmBySupply(Purchase purchase){
            Log.e(TAG, "补单服务器验证，处理自己的业务逻辑~~~");
            // Unlike onServerconfirm, the price comes from mapQuery by product id, because a
            // restored purchase was not started in this session and PayAmount may belong to
            // another product.
            Map<String, String> payResult=new HashMap<>();
            payResult.put("PackageName", purchase.getPackageName());
            payResult.put("OrderId", purchase.getOrderId());
            payResult.put("Sku", purchase.getProducts().get(0));//产品id
            payResult.put("Num", GetPayAmountByProductid(purchase.getProducts().get(0)));//结算金额
            payResult.put("Token", purchase.getPurchaseToken());
            payResult.put("Code", GetPayCurrencyByProductid(purchase.getProducts().get(0)));//货币名称
            payResult.put("playerId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            payResult.put("serverOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
            // Sent under GooglePaySupplyStart, so Unity can tell a restored purchase apart from a
            // fresh GooglePaySuccessResult.
            UnityPlayer.UnitySendMessage("Msdk", "GooglePaySupplyStart", new JSONObject(payResult).toString());
        }

        public String GetPayAmountByProductid(String productid) {
            Log.i(TAG, "mapQuery的productid： "+productid);
            // The loop only prints every cached entry; the result comes from the direct lookup
            // below.
            for (Map.Entry<String, Map<String, String>> entry : MainActivity.activityContext.mapQuery.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().get("PayAmount");

                System.out.println("键：" + key + "，值：" + value);
            }
            Log.i(TAG, "PayAmount1: " + MainActivity.activityContext.mapQuery.get(productid).get("PayAmount"));
            // Returns the micros string cached by the last price query, e.g. "990000" for a
            // product priced 0.99.
            return MainActivity.activityContext.mapQuery.get(productid).get("PayAmount");
        }

        public String GetPayCurrencyByProductid(String productid) {
            Log.i(TAG, "PayCurrency1: " + MainActivity.activityContext.mapQuery.get(productid).get("PayCurrency"));
            // Currency code cached by the last price query for this product id.
            return MainActivity.activityContext.mapQuery.get(productid).get("PayCurrency");
        }
    }
}
