/*
 * Drives the bridge the game calls into and checks what reaches Android. It covers log and
 * clipboard writes, pages and links in the in-app browser, intents handed to other apps, settings
 * pages, device facts and the one-shot device JSON, ids read at start-up, messages to the game's
 * Msdk object, and analytics events. Each test starts from a freshly launched game through
 * UnityHost, whose settle() runs pending background and main-looper work and returns the intents
 * meant for other apps.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvaren.browser.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single bridge instance serves the instance methods; the static ones are called on the
     * class itself.
     */
    private final UACommunication bridge = new UACommunication();
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        // Resets the device state and launches the game before every test, so each test sees its
        // own running MainActivity.
        game = UnityHost.launch();
    }

    /** WebActivity, with the one start that Robolectric does not record seen here. */
    public static class AppStarter extends WebActivity {
        Intent started;

        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            started = intent;
            return true;
        }
    }

    /** A static method as the game calls it by name, private or not. */
    private static Object callStatic(String name) throws Exception {
        // getDeclaredMethod also finds private methods, and setAccessible lets invoke call them;
        // the null target works only because these methods are static.
        Method method = UACommunication.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(null);
    }

    private Intent only(List<Intent> intents) {
        // Fails unless exactly one intent went out, so a stray extra start is caught rather than
        // ignored.
        assertEquals(1, intents.size());
        return intents.get(0);
    }

    @Test
    public void logWritesToTheGameTag() {
        bridge.Log("hello");
        // The message is recorded under the UNITY_CONQUER tag, where ShadowLog keeps every log
        // line for the test.
        assertEquals("hello", ShadowLog.getLogsForTag("UNITY_CONQUER").get(0).msg);
    }

    @Test
    public void copyTextPutsItOnTheClipboard() {
        bridge.copyTextToClipboard("invite 42");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlShowsThePageAndRoutesItsLinks() throws Exception {
        bridge.openUrl("https://example.com/notice");
        // The intent is taken here, not through settle(), because settle() would build a plain
        // WebActivity and the test needs AppStarter to see outside starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the same intent as AppStarter, so the page loads the URL and its link
        // handler's outside starts are recorded.
        AppStarter page = Robolectric.buildActivity(AppStarter.class, intent).setup().get();
        WebView view = page.findViewById(R.id.webView);
        assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Returning false keeps http links inside the WebView, which then loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/next"));
        assertEquals("http://example.com/next", shadowOf(view).getLastLoadedUrl());

        // Other schemes such as mailto are claimed by the client and handed to the system as a
        // single intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@example.com"));
        assertEquals("mailto:help@example.com", only(UnityHost.settle()).getDataString());

        String scan = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        assertTrue(client.shouldOverrideUrlLoading(view, scan));
        // With nothing on the device matching the parsed intent, the link is still claimed, but no
        // activity is started.
        assertNull("no app resolves it yet", page.started);
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("zxing");
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // Registers an outside activity whose filter takes VIEW with the zxing scheme and the
        // BROWSABLE category, so the parsed intent now resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        assertTrue(client.shouldOverrideUrlLoading(view, scan));
        assertEquals("zxing://scan/", page.started.getDataString());
        assertNull(page.started.getComponent());
    }

    @Test
    public void intentUrlHandsTheUrlOutOrToastsWhenNoAppTakesIt() throws Exception {
        UACommunication.intentUrl("https://example.com/news");
        Intent intent = only(UnityHost.settle());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // intentUrl hands any URL to the system as a VIEW intent with the URL as its data.
        assertEquals("https://example.com/news", intent.getDataString());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // activity resolves, and the bridge answers that with exactly one toast.
        shadowOf(app).checkActivities(true);
        UACommunication.intentUrl("nothing-opens-this://x");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void launchAppDetailOpensTheStorePageUnlessTheNameIsEmpty() throws Exception {
        UACommunication.launchAppDetail("com.example.other");
        Intent intent = only(UnityHost.settle());
        assertEquals("market://details?id=com.example.other", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());

        UACommunication.launchAppDetail("");
        UACommunication.launchAppDetail(null);
        // Empty and null package names both start nothing, so settle() returns no intents.
        assertTrue(UnityHost.settle().isEmpty());
    }

    @Test
    public void settingsPagesNameThisApp() throws Exception {
        UACommunication.openAppSetting();
        Intent details = only(UnityHost.settle());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The app details page names this app through a package: URI.
        assertEquals("package:com.evvinex.rhinoceros", details.getDataString());

        MainActivity.openNotificationSettingsForApp(game);
        Intent notifications = only(UnityHost.settle());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        // Notification settings name the app through EXTRA_APP_PACKAGE instead of a data URI.
        assertEquals("com.evvinex.rhinoceros", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void notificationAccessIsReadFromTheEnabledListeners() {
        // False with no enabled listeners, still false for another app's listener, and true only
        // once an entry for this app's package appears.
        assertFalse(UACommunication.isNoticationEnabled());
        String key = "enabled_notification_listeners";
        Settings.Secure.putString(app.getContentResolver(), key, "com.example.other/.Listener");
        assertFalse(UACommunication.isNoticationEnabled());
        Settings.Secure.putString(app.getContentResolver(), key, "com.evvinex.rhinoceros/com.x.Listener");
        assertTrue(UACommunication.isNoticationEnabled());
    }

    @Test
    public void deviceFactsAndTheOneShotDeviceJson() throws Exception {
        String cpu = UACommunication.getCPU();
        // getCPU gives either an empty string or text mentioning hardware, so the assertion
        // accepts both.
        assertTrue(cpu, cpu.isEmpty() || cpu.toLowerCase().contains("hardware"));
        // Robolectric registers no light sensor, so the emulator check reports true until one is
        // added.
        assertTrue("no light sensor", UACommunication.isEmulator());
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(UACommunication.isEmulator());
        // A device id is set for a GSM phone so that getImei has a value to return.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(TelephonyManager.PHONE_TYPE_GSM, "356938035643809");
        assertEquals("356938035643809", UACommunication.getImei());
        assertFalse(UACommunication.getUserAgent().isEmpty());
        assertEquals(UnityHost.ANDROID_ID, UACommunication.getAndroidId());

        DeviceMgr.init();
        // DeviceMgr.init gathers the facts, and the first getDeviceJson call returns them with
        // keys such as modelA, imeiA and isEmulator.
        JSONObject json = new JSONObject(DeviceMgr.getDeviceJson());
        assertEquals(Build.MODEL, json.getString("modelA"));
        assertEquals("356938035643809", json.getString("imeiA"));
        assertFalse(json.getBoolean("isEmulator"));
        // The JSON is handed out once; a second call gets an empty string.
        assertEquals("", DeviceMgr.getDeviceJson());
    }

    /** The package manager of Android 8 and later, which refuses the hidden package-size call. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class PackageSizesRefused extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            // Throwing here makes the package-size query fail the way the class comment describes,
            // so the test below sees how init copes.
            throw new UnsupportedOperationException("getPackageSizeInfoAsUser");
        }
    }

    @Test
    @Config(shadows = PackageSizesRefused.class)
    public void theDeviceJsonKeepsItsStorageKeysWhenPackageSizesAreRefused() throws Exception {
        DeviceMgr.init();
        // Even with the size query refused, init finishes and the JSON keeps
        // gameInstalledDiskAvailStorage.
        assertTrue(new JSONObject(DeviceMgr.getDeviceJson()).has("gameInstalledDiskAvailStorage"));
    }

    @Test
    public void idsReadAtStartUpReachTheGame() throws Exception {
        // The static getters the game calls by name return the values that the running
        // MainActivity read at start-up.
        assertEquals(game.getToken(), callStatic("GetPushToken"));
        assertFalse(game.getToken().isEmpty());
        assertFalse(((String) callStatic("GetGoogleAdId")).isEmpty());
        assertEquals(UnityHost.ANDROID_ID, callStatic("GetAndroidId"));
    }

    @Test
    public void messagesGoToTheMsdkObject() throws Exception {
        // Each call goes to the game through UnityPlayer.UnitySendMessage, which is logged under
        // the UnitySendMessage tag as object, method and message; sent() returns the message part
        // for one method.
        UACommunication.loginSuccess("tok", "open", "google");
        UACommunication.backToLogin("expired");
        UACommunication.AntiAddiction(3);
        UACommunication.onPayResult(-1);
        JSONObject login = new JSONObject(UnityHost.sent("LoginRt").get(0));
        // A login success reports loginRt 0 together with the token, openId and provider passed
        // in.
        assertEquals(0, login.getInt("loginRt"));
        assertEquals("tok", login.getString("token"));
        assertEquals("open", login.getString("openId"));
        assertEquals("google", login.getString("provider"));
        assertEquals("expired", UnityHost.sent("BackToLogin").get(0));
        // Numbers reach the game as their decimal strings: 3 becomes "3" and -1 becomes "-1".
        assertEquals("3", UnityHost.sent("AntiAddiction").get(0));
        assertEquals("-1", UnityHost.sent("OnPayResult").get(0));
        // The first word of each log line is the receiving object, here Msdk.
        assertTrue(ShadowLog.getLogsForTag("UnitySendMessage").get(0).msg.startsWith("Msdk "));
    }

    @Test
    public void analyticsEventsAreSentOnlyWhileEnabled() throws Exception {
        UACommunication.SendFireBaseEvent("level_up");
        UACommunication.SendFirePurchaseEvent("gems_60", "0.99", "2", "USD");
        // Events are logged under the FirebaseAnalytics tag as the event name followed by its
        // parameters.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(2, events.size());
        assertTrue(events.get(0).msg.startsWith("level_up "));
        String purchase = events.get(1).msg;
        // A purchase becomes a purchase event whose item_id, value, quantity and currency come
        // from the four arguments in that order.
        assertTrue(purchase, purchase.startsWith("purchase ") && purchase.contains("item_id=gems_60")
                && purchase.contains("value=0.99") && purchase.contains("quantity=2")
                && purchase.contains("currency=USD"));

        // AnalyticsEnabled is switched off in the app's manifest metadata after events were
        // already sent, which shows the flag is read again on later sends.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("AnalyticsEnabled", false);
        UACommunication.SendFireBaseEvent("level_up");
        UACommunication.SendFirePurchaseEvent("gems_60", "0.99", "2", "USD");
        // The count stays at two, so neither call made after the switch logged an event.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }
}
