/*
 * Subclass whose two overrides do nothing; it holds a base Payment as the current payment, whose
 * purchase methods are empty.
 */
package com.belvaren.sdk;

import android.content.Intent;

import com.belvaren.pay.Payment;

public class ChannelSdkImpl extends ChannelSdk {

    public Payment currPayment = new Payment();

    @Override
    public void initSdk()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
