/*
 * Owns the app's single BillingClient and the listener for purchase updates, as a lazily created
 * singleton. createClient must run first: it builds the client on the application context with
 * pending purchases enabled, routes every purchase update to the current listener, and starts the
 * connection. Once setup succeeds, a feature check records on MainActivity whether the newer
 * product API is available. Other classes reach the client through getBillingClient and check
 * isReady before calling it; setBillingListener replaces the one listener.
 */
package com.belvaren.googlepay;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.belvaren.pnc.MainActivity;

import java.util.List;

public class GoogleBillingManager {

    private static final String TAG = "GooglePayMain";

    private static GoogleBillingManager instance;

    private BillingClient billingClient;

    private GoogleBillingListener billingListener;

    private GoogleBillingManager() {
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * instances.
     */
    public static GoogleBillingManager getInstance() {
        if (instance == null) {
            synchronized (GoogleBillingManager.class) {
                if (instance == null) {
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context leaves no client, so getBillingClient returns null and isReady returns false.
     * Using the application context keeps the client from holding on to an activity.
     */
    public void createClient(Context context) {
        if (context == null) {
            return;
        }
        Log.e(TAG, "创建支付客户端~~~~");
        billingClient = BillingClient.newBuilder(context.getApplicationContext()).enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingListener != null) {
                            billingListener.onPurchasesUpdated(billingResult, purchases);
                        }
                    }
                }).build();
        startConn();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setBillingListener(GoogleBillingListener billingListener) {
        this.billingListener = billingListener;
    }

    /**
     * False before createClient has run or while the client is not connected.
     */
    public boolean isReady() {
        if (billingClient == null) {
            return false;
        }
        return billingClient.isReady();
    }


    /**
     * A disconnect is only logged and nothing reconnects here, so isReady stays false until
     * createClient runs again.
     */
    private void startConn() {
        if (isReady()) {
            return;
        }
        Log.e(TAG, "启动谷歌支付链接~~~~");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 启动完成
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "连接成功，可以开始操作了~~~");

                    int respCode = billingClient.isFeatureSupported("fff").getResponseCode();
                    if (respCode == BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, " 新版本goole    平台支持~~~");
                        // MainActivity.activityContext must already be set when setup finishes,
                        // since the result is written to it.
                        MainActivity.activityContext.IsNewGooglePayVersion = true;
                    } else {
                        Log.e(TAG, " 旧版本goole    平台支持~~~");
                        MainActivity.activityContext.IsNewGooglePayVersion = false;
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 启动失败或者断开连接
                Log.e(TAG, "连接失败");
            }
        });
    }

    /**
     * No-op when no client was created.
     */
    public void endConn() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
