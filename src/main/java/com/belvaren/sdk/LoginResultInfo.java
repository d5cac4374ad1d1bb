/*
 * Serializes a login result into a JSON string with ret, userId, userName and sdkType keys.
 */
package com.belvaren.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultInfo {
    public int ret;
    public String userId;
    public String displayName;
    public int sdkType;

    public String getResultInfoStr()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret", this.ret);
            jsonObject.put("userId", this.userId);
            // Falls back to userId when displayName is null or empty, so a user without a display
            // name reports the id as userName.
            jsonObject.put("userName", TextUtils.isEmpty(displayName) ? userId: displayName);
            jsonObject.put("sdkType", this.sdkType);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }
}
