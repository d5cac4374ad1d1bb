/*
 * Converts a purchase request to and from JSON: parsePayInfo reads any subset of four fields, and
 * getDeveloperPayloadStr writes three of them as a payload string that parseDeveloperPayload reads
 * back.
 */
package com.belvaren.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestInfo {
    public String productId="";
    public String playerId="";
    public String orderNo="";
    public String giftId="";

    public PayRequestInfo(){}

    /**
     * Absent keys leave a field as the empty string, so {"productId":"p1"} yields productId p1 and
     * three empty fields; invalid JSON becomes an unchecked exception.
     */
    public static PayRequestInfo parsePayInfo(String payInfoJson)
    {
        PayRequestInfo payinfo = new PayRequestInfo();
        try {
            JSONObject jsonObject = new JSONObject(payInfoJson);
            if (jsonObject.has("productId")) {
                payinfo.productId = jsonObject.getString("productId");
            }
            if (jsonObject.has("playerId")) {
                payinfo.playerId = jsonObject.getString("playerId");
            }
            if (jsonObject.has("orderNo")) {
                payinfo.orderNo = jsonObject.getString("orderNo");
            }
            if (jsonObject.has("giftId")) {
                payinfo.giftId = jsonObject.getString("giftId");
            }
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return payinfo;
    }

    public static PayRequestInfo parseDeveloperPayload(String developerPayloadStr)
    {
        return parsePayInfo(developerPayloadStr);
    }

    /**
     * productId is not written, so a round trip through parseDeveloperPayload returns it as the
     * empty string.
     */
    public String getDeveloperPayloadStr()
    {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("playerId", this.playerId);
            jsonObject.put("giftId", this.giftId);
            jsonObject.put("orderNo", this.orderNo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jsonObject.toString();
    }
}
