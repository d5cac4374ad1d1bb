/*
 * Checks the JSON parsing and serialising of the pay and login data types. It covers a pay request
 * read from JSON and round-tripped through its developer payload, a consume record that needs
 * every key, and the login result string handed to the game.
 */
package com.belvaren.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belvaren.sdk.LoginResultInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDataTest {
    @Test
    public void payRequestParsesPresentKeysAndItsPayloadLeavesTheProductOut() {
        PayRequestInfo request = PayRequestInfo.parsePayInfo(
                "{\"productId\":\"gems_60\",\"playerId\":\"p7\",\"orderNo\":\"o9\",\"giftId\":\"g1\"}");
        assertEquals("gems_60", request.productId);
        assertEquals("g1", request.giftId);

        // The payload carries player, order and gift but not the product, so parsing it back gives
        // an empty productId while the other three survive.
        PayRequestInfo back = PayRequestInfo.parseDeveloperPayload(request.getDeveloperPayloadStr());
        assertEquals("", back.productId);
        assertEquals("p7", back.playerId);
        assertEquals("o9", back.orderNo);
        assertEquals("g1", back.giftId);

        // Keys missing from the JSON come back as empty strings, not null, and text that is not
        // JSON ends in a RuntimeException.
        PayRequestInfo partial = PayRequestInfo.parsePayInfo("{\"playerId\":\"p7\"}");
        assertEquals("", partial.orderNo);
        assertThrows(RuntimeException.class, () -> PayRequestInfo.parsePayInfo("not json"));
    }

    @Test
    public void payConsumeNeedsAllFourKeys() {
        PayConsumeInfo consume = new PayConsumeInfo(
                "{\"myOrderNo\":\"o9\",\"sdkOrderNo\":\"GPA.1\",\"productId\":\"gems_60\",\"token\":\"t\"}");
        assertEquals("o9", consume.myOrderNo);
        assertEquals("GPA.1", consume.sdkOrderNo);
        assertEquals("gems_60", consume.productId);
        assertEquals("t", consume.token);
        // Unlike the pay request, a consume record missing any of its four keys, or malformed
        // JSON, throws instead of defaulting to empty.
        assertThrows(RuntimeException.class, () -> new PayConsumeInfo("{\"myOrderNo\":\"o9\"}"));
        assertThrows(RuntimeException.class, () -> new PayConsumeInfo("{"));
    }

    @Test
    public void loginResultNamesTheUserByIdWhenNoDisplayName() throws Exception {
        LoginResultInfo login = new LoginResultInfo();
        login.ret = 0;
        login.userId = "u1";
        login.sdkType = 9;
        // userName falls back to userId while displayName is unset, and takes displayName once it
        // is set.
        JSONObject json = new JSONObject(login.getResultInfoStr());
        assertEquals("u1", json.getString("userName"));
        assertEquals(9, json.getInt("sdkType"));
        assertEquals(0, json.getInt("ret"));

        login.displayName = "Rhino";
        assertEquals("Rhino", new JSONObject(login.getResultInfoStr()).getString("userName"));
    }
}
