/*
 * Carries the four identifiers of a purchase to consume, filled from a JSON object string by the
 * constructor or by a later ParsePayInfo call.
 */
package com.belvaren.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConsumeInfo {
    public String myOrderNo="";
    public String sdkOrderNo="";
    public String productId="";
    public String token="";

    public PayConsumeInfo(){}


    public PayConsumeInfo(String payInfoJson)
    {
        ParsePayInfo(payInfoJson);
    }

    /**
     * All four keys are required: a missing key or bad JSON ends in an unchecked exception, and
     * fields read before the failure stay overwritten.
     */
    public void ParsePayInfo(String payInfoJson) {
        try {
            JSONObject jsonObject = new JSONObject(payInfoJson);
            myOrderNo = jsonObject.getString("myOrderNo");
            sdkOrderNo = jsonObject.getString("sdkOrderNo");
            productId = jsonObject.getString("productId");
            token = jsonObject.getString("token");
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }
}
