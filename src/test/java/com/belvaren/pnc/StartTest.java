/*
 * Checks start-up as the launcher drives it. LaunchActivity starts MainActivity with the launch
 * intent's extras, and simply finishes if a game is already running. MainActivity reads its ids,
 * connects billing, creates the ROI channel and asks for the notification permission, and
 * destroying it ends the billing connection.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belvaren.googlepay.GoogleBillingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchStartsTheGameWithItsIntentAndALaterLaunchOnlyFinishes() throws Exception {
        // Clears the running game and sets the Android id, so LaunchActivity sees no game yet.
        UnityHost.device();
        Intent tapped = new Intent(Intent.ACTION_MAIN).putExtra("from", "notification");
        Robolectric.buildActivity(LaunchActivity.class, tapped).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Extras of the launching intent, such as where it came from, are carried over into
        // MainActivity.
        assertEquals("notification", started.getStringExtra("from"));

        Robolectric.buildActivity(MainActivity.class, started).setup();
        UnityHost.settle();
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class, tapped).setup().get();
        // Once a game is running, a second launch finishes at once and starts nothing.
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startUpReadsIdsConnectsBillingAsksForNotificationsAndDestroyEndsBilling() throws Exception {
        UnityHost.device();
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).setup();
        MainActivity game = controller.get();
        UnityHost.settle();

        // MainActivity records itself as activityContext when it starts.
        assertEquals(game, MainActivity.activityContext);
        assertFalse(game.getToken().isEmpty());
        assertFalse(game.GetGoogleAdId().isEmpty());
        assertEquals(UnityHost.ANDROID_ID, game.GetAndroidId());
        assertTrue(GoogleBillingManager.getInstance().isReady());
        assertTrue(game.IsNewGooglePayVersion);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("ROI"));
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        // Exactly one permission is asked for, and it is POST_NOTIFICATIONS.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(asked));

        game.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial logs a failure message under the MainActivity tag, read here as the last log
        // line of that tag.
        assertEquals("onRequestPermissionsResult: failure", ShadowLog.getLogsForTag("MainActivity")
                .get(ShadowLog.getLogsForTag("MainActivity").size() - 1).msg);

        controller.destroy();
        // Destroying the activity ends the billing connection held by the GoogleBillingManager
        // singleton.
        assertFalse(GoogleBillingManager.getInstance().isReady());
    }
}
