/*
 * Runs the Google Play purchase path the game drives. It covers product queries through
 * ProductDetails or the older SkuDetails, a purchase flow that reports only when paid, finishing
 * that consumes purchases, and resupply of purchases left unconsumed. Results reach the game as
 * messages read with UnityHost.sent. MainActivity keeps the last query's prices in mapQuery and
 * open purchases in purchaseList, and supply messages and Payment take their prices from mapQuery.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.belvaren.pay.Payment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private final GooglePayMain pay = new GooglePayMain();
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        game = UnityHost.launch();
    }

    private void assertProductsSent() throws Exception {
        // Only products the store offers come back: not_sold is dropped, leaving one entry keyed
        // by its index "0".
        assertEquals(1, UnityHost.sent("GoogleProductSuccessResult").size());
        JSONObject products = new JSONObject(UnityHost.sent("GoogleProductSuccessResult").get(0));
        assertEquals(1, products.length());
        JSONObject first = products.getJSONObject("0");
        assertEquals("gems_60", first.getString("productid"));
        // PayAmount is the price in millionths of the currency unit, so $0.99 gives 990000, and
        // the same value is cached in mapQuery under the product id.
        assertEquals("990000", first.getString("PayAmount"));
        assertEquals("USD", first.getString("PayCurrency"));
        assertEquals("$0.99", first.getString("FormattedPrice"));
        assertEquals("990000", game.mapQuery.get("gems_60").get("PayAmount"));
    }

    /** A paid purchase of gems_60, as the game starts it, after the store was told to take it. */
    private JSONObject buyPaid() throws Exception {
        // payNextFlow makes the store's next purchase flow end paid; without it the flow ends
        // unpaid, as the first purchase in the next test shows.
        BillingClient.payNextFlow();
        pay.onClickGooglePlay("gems_60", "player7", "order9");
        UnityHost.settle();
        return new JSONObject(UnityHost.sent("GooglePaySuccessResult").get(0));
    }

    @Test
    public void productInfoComesThroughProductDetails() throws Exception {
        pay.OnQueryProductInfo(new String[]{"gems_60", "not_sold"});
        UnityHost.settle();
        assertProductsSent();
    }

    @Test
    public void productInfoComesThroughSkuDetailsWhenTheStoreLacksProductDetails() throws Exception {
        // The flag is static in the billing client, so the finally block restores it and later
        // tests still see ProductDetails support.
        BillingClient.setProductDetailsSupported(false);
        try {
            pay.OnQueryProductInfo(new String[]{"gems_60", "not_sold"});
            UnityHost.settle();
            assertProductsSent();
        } finally {
            BillingClient.setProductDetailsSupported(true);
        }
    }

    @Test
    public void anUnpaidPurchaseSendsNothingAndAPaidOneSendsItsResult() throws Exception {
        pay.onClickGooglePlay("gems_60", "player7", "order9");
        UnityHost.settle();
        // Without payNextFlow the flow ends unpaid, and no success result reaches the game.
        assertTrue(UnityHost.sent("GooglePaySuccessResult").isEmpty());

        JSONObject result = buyPaid();
        // The result pairs the store's sku, price and currency with the game's player and server
        // order ids, and its OrderId matches the purchase kept in purchaseList.
        assertEquals("gems_60", result.getString("Sku"));
        assertEquals("990000", result.getString("Num"));
        assertEquals("USD", result.getString("Code"));
        assertEquals("player7", result.getString("playerId"));
        assertEquals("order9", result.getString("serverOrderId"));
        assertEquals("com.evvinex.rhinoceros", result.getString("PackageName"));
        assertEquals(game.purchaseList.get(0).getOrderId(), result.getString("OrderId"));
        pay.onGooglePlayFinish();
        UnityHost.settle();
    }

    @Test
    public void finishingConsumesThePurchases() throws Exception {
        buyPaid();
        pay.onGooglePlayFinish();
        UnityHost.settle();
        pay.QueryProductPurseState();
        UnityHost.settle();
        // After finishing, a state query finds nothing to resupply and purchaseList is empty, so
        // finishing consumed the purchase.
        assertTrue(UnityHost.sent("GooglePaySupplyStart").isEmpty());
        assertTrue(game.purchaseList.isEmpty());
    }

    @Test
    public void anUnconsumedPurchaseIsSuppliedWithThePriceOfTheLastQuery() throws Exception {
        pay.OnQueryProductInfo(new String[]{"gems_60"});
        UnityHost.settle();
        String orderId = buyPaid().getString("OrderId");
        // Changing the cached price shows that the supply message takes Num from mapQuery rather
        // than from the store: it carries 1000000, not 990000.
        game.mapQuery.get("gems_60").put("PayAmount", "1000000");

        pay.QueryProductPurseState();
        UnityHost.settle();
        JSONObject supply = new JSONObject(UnityHost.sent("GooglePaySupplyStart").get(0));
        assertEquals(orderId, supply.getString("OrderId"));
        assertEquals("1000000", supply.getString("Num"));
        assertEquals("USD", supply.getString("Code"));
        assertEquals("player7", supply.getString("playerId"));
        // The purchase stays in purchaseList until onGooglePlayFinish consumes it.
        assertEquals(1, game.purchaseList.size());
        pay.onGooglePlayFinish();
        UnityHost.settle();
    }

    @Test
    public void paymentReadsPricesFromTheLastQuery() throws Exception {
        pay.OnQueryProductInfo(new String[]{"gems_330"});
        UnityHost.settle();
        Payment payment = new Payment();
        // 4990000 millionths is 4.99 USD, read back from what the query cached for gems_330.
        assertEquals("4990000", payment.GetPayAmountByProductId("gems_330"));
        assertEquals("USD", payment.GetPayCurrencyByProductId("gems_330"));
        // A product that was never queried has no cache entry, so the lookup ends in
        // NullPointerException rather than an empty string.
        assertThrows(NullPointerException.class, () -> payment.GetPayAmountByProductId("gems_60"));
    }
}
