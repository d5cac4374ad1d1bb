/*
 * Base channel SDK with empty init, login, logout and activity-result hooks, plus static constants
 * for the login result and SDK types.
 */
package com.belvaren.sdk;

import android.content.Intent;

public class ChannelSdk {
    static public int LoginSuccess = 0;

    static public int SdkTypeVK =9;
    static public int SdkTypeHuawei=10;

    public void initSdk()
    {
    }

    public void loginSdk(int sdkType)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    public void logoutSdk(int sdkType) {
    }
}
