/*
 * Unity host activity that, on creation, publishes itself in the static activityContext, which
 * GooglePayMain and LaunchActivity read. It also requests the FCM push token, creates Firebase
 * Analytics when the manifest meta-data "AnalyticsEnabled" is true, creates the billing client,
 * reads the advertising and Android ids, asks for notification permission and creates the "ROI"
 * channel. Its public methods serve Unity: ids and token getters, analytics events, opening links
 * and local notifications. Local notifications take two routes: NotificationScheduler with
 * auto-numbered ids recorded in nfIds, or AlarmTimerUtil with ids the caller chooses.
 */
package com.belvaren.pnc;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belvaren.googlepay.GoogleBillingManager;
import com.unity3d.player.UnityPlayerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "MainActivity";
    private String PushToken = "";
    /**
     * Null until onCreate runs; LaunchActivity uses that to decide whether to start this activity.
     */
    public static MainActivity activityContext;
    /**
     * Shared with GooglePayMain, which replaces, clears or fills it and consumes its entries.
     */
    public List<Purchase> purchaseList = new ArrayList<>();
    private String GoogleAdId = "";
    private String AndroidId = "";

    //存储查询的商品内容
    public Map<String, Map<String, String>> mapQuery = new HashMap<>();
    public boolean IsNewGooglePayVersion = true;
    /**
     * Ids for the three-argument AddLocalNotification start at 1 and go up by one per call; nfIds
     * remembers them so CancelALARM can rebuild matching alarms.
     */
    private int notificationId = 1;
    private List<Integer> nfIds = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, since the billing setup and GooglePayMain reach this activity through the
        // static field.
        activityContext = this;
        CheckFireBaseToken();
        // mFirebaseAnalytics stays null when the flag is false; the sending methods recheck the
        // same flag before using it.
        if (GetAnalyticsLock()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        //初始化支付内容
        GoogleBillingManager.getInstance().createClient(activityContext);
        GetAnalytics();
        //打开通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            OpenPermission(Manifest.permission.POST_NOTIFICATIONS);
        }

        CreateNotificationChannel();
    }


    private void CreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id keeps the user's settings, so running this
            // on every onCreate is allowed.
            NotificationChannel notificationChannel = new NotificationChannel("ROI", "roi", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setDescription("roi_desc");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            //设置是否应该振动
            notificationChannel.enableVibration(true);
            //设置振动模式
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    private void GetAnalytics() {
        // The advertising id arrives asynchronously, so GetGoogleAdId returns "" until this
        // callback has run; the Android id below is read at once.
        AdvertisingIdHelper.getAdvertisingId(MainActivity.this, new AdvertisingIdHelper.AdvertisingIdListener() {
            @Override
            public void onAdvertisingIdObtained(String adId) {
                GoogleAdId = adId;
                Log.i(TAG, "onCreate: GoogleAdId" + GoogleAdId);
            }
        });
        AndroidId = AdvertisingIdClient.getAndroidId(MainActivity.this);
        Log.i(TAG, "onCreate: AndroidId" + AndroidId);
    }

    public void OpenPermission(String permission) {
        //android23之前的权限在安装时获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有权限
            if (ContextCompat.checkSelfPermission(activityContext, permission) != PackageManager.PERMISSION_GRANTED) {
                //shouldShowRequestPermissionRationale返回true时只记录日志，不再请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(activityContext, permission)) {
                    Log.i(TAG, "shouldShowRequestPermissionRationale:  用户彻底拒绝");
                } else {
                    //请求权限，请求码为1
                    Log.i(TAG, "shouldShowRequestPermissionRationale:  用户未彻底拒绝");
                    // Request code 1 is the one onRequestPermissionsResult checks.
                    ActivityCompat.requestPermissions(activityContext, new String[]{permission}, 1);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs each result; granting or denying changes nothing else here.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult:  success");
                } else {
                    Log.i(TAG, "onRequestPermissionsResult: failure");
                }
            }
        }
    }

    private boolean GetAnalyticsLock() {
        //Get app meta-data.
        PackageManager manager = getPackageManager();
        String packageName = getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives false when the key is absent, which disables analytics.
            return appInfo.metaData.getBoolean("AnalyticsEnabled");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoogleBillingManager.getInstance().endConn();
    }

    //用外部应用打开链接
    public void intentUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A negative request code makes this behave like startActivity, with no result
            // delivered. If no app can open the link, the exception is caught and a toast is
            // shown.
            startActivityForResult(intent, -1);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activityContext, "没有匹配的APP，请下载安装", Toast.LENGTH_SHORT).show();
        }
    }

    public String GetGoogleAdId() {
        Log.i(TAG, "GetGoogleAdId: " + GoogleAdId);
        return GoogleAdId;
    }

    public String GetAndroidId() {
        Log.i(TAG, "GetAndroidId: " + AndroidId);
        return AndroidId;
    }

    public String getToken() {
        return PushToken;
    }

    public void SetToken(String msg) {
        PushToken = msg;
    }

    public void ClearLocalNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // CancelALARM must run before nfIds is cleared, since it walks that list; alarms from the
        // four-argument AddLocalNotification are not in nfIds.
        CancelALARM();
        nfIds.clear();
        Log.i("UNITY_CONQUER", "cancelAll");
    }

    /**
     * AlarmManager.cancel removes only alarms whose PendingIntent matches this one, meaning a
     * broadcast to NotificationReceiver with the same request code.
     */
    public void CancelALARM() {
        for (int i = 0; i < nfIds.size(); i++) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent   reminderIntent = new Intent(this, NotificationReceiver.class);
            PendingIntent pendingIntent ;
            // 检查有系统版本是否Android 12级以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, nfIds.get(i), reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, nfIds.get(i), reminderIntent, 0);
            }

            alarmManager.cancel(pendingIntent);

        }
    }

    /**
     * The first call schedules id 1 and the second id 2; the id is recorded before being
     * incremented.
     */
    public void AddLocalNotification(String sTitle, String sContent, long nTimeExcuteInSecond) {
        Log.i("UNITY_CONQUER", notificationId + " ----------- " + sTitle + "---------------- " + sContent + " ---------------------" + nTimeExcuteInSecond);
        NotificationScheduler.scheduleNotification(MainActivity.this, notificationId, nTimeExcuteInSecond, sTitle, sContent);
        nfIds.add(notificationId);
        notificationId++;
    }

    /**
     * The caller picks the id, and the extra keys are the same ones NotificationReceiver reads.
     */
    public void AddLocalNotification(String sTitle, String sContent, long nTimeExcuteInSecond,int id) {
        Log.i("UNITY_CONQUER", id + " " + sTitle + " " + sContent + " " + nTimeExcuteInSecond);
        Map<String, Serializable> alarmParams = new HashMap<>();
        alarmParams.put("KEY_NOTIFY_ID", id);
        alarmParams.put("KEY_NOTIFY_TITLE", sTitle);
        alarmParams.put("KEY_NOTIFY_TEXT", sContent);
        AlarmTimerUtil.setAlarmTimer(this,id,nTimeExcuteInSecond,"TIMER_ACTION",alarmParams);
    }


    /**
     * Cancels both a notification already shown with this id and the pending alarm registered
     * under "TIMER_ACTION" with the same id.
     */
    public void DeleteLocalNotificationById(int id) {
        Log.i("UNITY_CONQUER", "notificationid ====" + id);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        AlarmTimerUtil.cancelAlarmTimer(this,"TIMER_ACTION",id);
    }

    //检查Firebase的推送Token
    public void CheckFireBaseToken() {
        // Asynchronous: getToken returns "" until this completes, and a failure is only logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        SetToken(token);
                    }
                });
    }

    //firebase 打点
    public void SendFirebaseAnalytics(String eventName) {
        // Checking the same flag that created mFirebaseAnalytics in onCreate keeps it from being
        // used while null.
        if (GetAnalyticsLock()) {
            Bundle bundle = new Bundle();
            bundle.putString("image_name", "测试文本");
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public void SendFirebaseAnalyticsForPurchase(String id,String price,String num,String Code) {
        if (GetAnalyticsLock()) {
            //谷歌支付打点
            Bundle bundle2 = new Bundle();
            bundle2.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store");
            bundle2.putString(FirebaseAnalytics.Param.CURRENCY, Code);
            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            // price is parsed as a double and num as a long, so "4.99" and "1" work, but
            // non-numeric text throws NumberFormatException.
            bundle2.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
            bundle2.putLong(FirebaseAnalytics.Param.QUANTITY, Long.parseLong(num));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle2);

        }
    }


    public static void openNotificationSettingsForApp(Context context) {
        Intent intent = new Intent();
        // Both the legacy "app_package"/"app_uid" extras and EXTRA_APP_PACKAGE are set, so
        // settings screens reading either form receive the package.
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);

        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }
}
