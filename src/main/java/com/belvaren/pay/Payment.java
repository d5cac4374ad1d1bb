/*
 * Base payment class whose init, result, purchase, query and consume methods do nothing here; only
 * the two lookups act, reading a product's entry from the main activity's mapQuery.
 */
package com.belvaren.pay;

import android.content.Intent;

import com.belvaren.pnc.MainActivity;

// 每个支付平台都要有一个继承此类，支付获取商品信息。
public class Payment {

    /**
     * Looks up the product's entry first, then its PayAmount key; the currency lookup below takes
     * the same path with PayCurrency.
     */
    public String GetPayAmountByProductId(String productid)
    {
        return MainActivity.activityContext.mapQuery.get(productid).get("PayAmount");
    }

    public String GetPayCurrencyByProductId(String productid)
    {
        return MainActivity.activityContext.mapQuery.get(productid).get("PayCurrency");
    }


    // 初始化
    public void doInit(){
    }

    // 结果回调
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    //购买
    public void buyProduct(PayRequestInfo payRequestInfo){
    }

    //查询订单
    public void queryPurchasedOrder(){
    }

    //查询商品信息
    public void queryProductInfo(String[] productIdList){
    }

    //消耗商品
    public void consumeCallback(PayConsumeInfo payConsumeInfo){
    }
}
