/*
 * Links a Unity game to the Android side. Its methods read device details, open screens, or
 * forward calls to the static MainActivity.activityContext. loginSuccess, backToLogin,
 * AntiAddiction and onPayResult send results back through UnityPlayer.UnitySendMessage, each
 * naming a method on the object in UNITY_OBJECT_NAME and passing one string. Methods that touch
 * MainActivity.activityContext need it set before they are called. Several lookups return an empty
 * string or a fallback instead of throwing.
 */
package com.belvaren.pnc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvaren.browser.WebActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

public class UACommunication {
    //Unity GameObject Name
    private final static String UNITY_OBJECT_NAME = "Msdk";

    public void Log(String message) {
        Log.i("UNITY_CONQUER", message);
    }

    public void copyTextToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) MainActivity.activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("data", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole first /proc/cpuinfo line whose lowercase form contains "hardware", label
     * included; for example "Hardware : X" comes back unchanged. An unreadable file or no matching
     * line gives an empty string.
     */
    public static String getCPU() {
        String str = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase().indexOf("hardware") != -1) {
                    str = line;
                    break;
                }
            }
            reader.close();
        } catch (Exception e) {
        }
        return str;
    }

    public void openUrl(String url) {
        // The url goes to WebActivity under the extra key "url" without a null or format check.
        Intent intent = new Intent(MainActivity.activityContext, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        MainActivity.activityContext.startActivity(intent);
    }
    //是否模拟器
    public static boolean isEmulator() {
        try {
            return DeviceMgr.isEmulator();
        } catch (Exception e) {
            return true;
        }
    }

    public static String getImei() {
        return DeviceMgr.getImei();
    }

    public static String getUserAgent() {
        try {
            // Below Android 4.4 the user agent is read from a throwaway WebView; otherwise from
            // WebSettings.getDefaultUserAgent. Any failure gives an empty string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                WebView wv = new WebView(MainActivity.activityContext);
                return wv.getSettings().getUserAgentString();
            } else {
                return WebSettings.getDefaultUserAgent(MainActivity.activityContext);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Like the three methods after it, this only delegates to MainActivity.activityContext and
     * returns whatever that instance gives.
     */
    public static void intentUrl(String url) {
        MainActivity.activityContext.intentUrl(url);
    }

    public static String GetPushToken() {
        return MainActivity.activityContext.getToken();
    }

    private static String GetGoogleAdId(){
        return MainActivity.activityContext.GetGoogleAdId();
    }

    private static String GetAndroidId(){
        return MainActivity.activityContext.GetAndroidId();
    }

    /**
     * Sends {"loginRt":0,"token":...,"openId":...,"provider":...} as the LoginRt message. org.json
     * drops a key whose value is null, so a null openId leaves that field out.
     */
    public static void loginSuccess(String token, String openId, String provider){
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginRt", 0);
            obj.put("token", token);
            obj.put("openId", openId);
            obj.put("provider", provider);
        } catch (JSONException e) {
            Log.e("UNITY_CONQUER", e.toString());
        }
        Log.e("UNITY_CONQUER", obj.toString());
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "LoginRt", obj.toString());
    }

    public static  void backToLogin(String errorStr) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "BackToLogin", errorStr);
    }

    /**
     * Ints go out as decimal strings, e.g. 3 becomes "3"; onPayResult does the same.
     */
    public static  void AntiAddiction(int result) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "AntiAddiction", String.valueOf(result));
    }

    public static void onPayResult(int rt){
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnPayResult", String.valueOf(rt));
    }

    public static void launchAppDetail(String appPkg) {
        try {
            if (null != appPkg && !appPkg.equals("")) {
                Uri uri = Uri.parse("market://details?id=" + appPkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.activityContext.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("UNITY_CONQUER", e.getMessage());
        }
    }
    public static boolean checkSelfPermission(String name) {
        return false;
    }
    public static boolean isNoticationEnabled() {
        // Returns true only if this package's name occurs in the enabled_notification_listeners
        // secure setting, a list of component names; a null or empty setting gives false.
        final String flat = Settings.Secure.getString(MainActivity.activityContext.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            return flat.contains(MainActivity.activityContext.getPackageName());
        }
        return false;
    }

    public static void openAppSetting() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and later open this app's details screen through a package: URI, and older
            // versions name the InstalledAppDetails activity directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", MainActivity.activityContext.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", MainActivity.activityContext.getPackageName());
            }
            MainActivity.activityContext.startActivity(intent);
        } catch (Exception e) {
            // If the first launch throws, the general Settings screen opens instead; this call is
            // outside any try, so its own failure propagates.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            MainActivity.activityContext.startActivity(intent);
        }
    }

    public static String getAndroidId() {
        String str = "";
        // Any exception gives an empty string, but a null from the lookup is returned as null.
        try {
            str = Settings.System.getString(MainActivity.activityContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    public static void ClearLocalNotifications() {
         MainActivity.activityContext.ClearLocalNotifications();
    }

    public static void AddLocalNotification(String title, String content, long time) {
        MainActivity.activityContext.AddLocalNotification(title, content, time);
    }

    public static void SendFireBaseEvent(String name) {
        MainActivity.activityContext.SendFirebaseAnalytics(name);
    }

    /**
     * value and quantity arrive as strings and are forwarded without parsing.
     */
    public static void SendFirePurchaseEvent(String itemId, String value, String quantity, String currency) {
        MainActivity.activityContext.SendFirebaseAnalyticsForPurchase(itemId, value, quantity, currency);
    }

    public static String getNetWorkState() {
        return "";
    }

    public static boolean nativeShare(String title, String des, String link, byte[] bytes) {
        return false;
    }
}
