/*
 * Checks the local notifications the game schedules. Each one is an alarm whose pending intent,
 * once sent, leads to AlarmService posting a notification on the ROI channel that opens
 * LaunchActivity when tapped. Notifications are added through the static bridge or by id on
 * MainActivity, and removed all at once or by id, taking their alarms with them. Scheduling needs
 * the exact-alarm grant, and an id below one posts nothing.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Computed once when the class loads, so every test shares the same trigger time about an hour
     * ahead.
     */
    private static final long IN_AN_HOUR = System.currentTimeMillis() + 3_600_000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        game = UnityHost.launch();
    }

    /** The system's part when the alarm is due: its intent goes out, a started service runs. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // The alarm's intent is sent by hand. Robolectric only records a started service, so the
        // service is built here and given one start command.
        alarm.operation.send();
        UnityHost.settle();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        }
    }

    @Test
    public void aScheduledNotificationIsPostedOnChannelRoiAndClearingRemovesEverything() throws Exception {
        UACommunication.AddLocalNotification("Energy full", "Come back", IN_AN_HOUR);
        UACommunication.AddLocalNotification("Chest ready", "Open it", IN_AN_HOUR + 1);
        // The earlier of the two alarms is the next one due, so firing it posts "Energy full".
        assertEquals(IN_AN_HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);
        fire(alarms.peekNextScheduledAlarm());

        // The first notification added through the bridge is posted under id 1.
        Notification notification = posted.getNotification(1);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ROI", notification.getChannelId());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tapped.getComponent().getClassName());

        UACommunication.ClearLocalNotifications();
        // Clearing removes the posted notification and cancels the alarm still waiting for "Chest
        // ready".
        assertEquals(0, posted.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aNotificationByIdComesThroughAlarmServiceAndIsDeletedById() throws Exception {
        game.AddLocalNotification("Chest ready", "Open it", IN_AN_HOUR, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(IN_AN_HOUR, alarm.triggerAtTime);
        // The alarm is set to fire even while the device idles.
        assertTrue(alarm.isAllowWhileIdle());
        fire(alarm);
        assertEquals("Chest ready", posted.getNotification(7).extras.getString(Notification.EXTRA_TITLE));

        game.DeleteLocalNotificationById(7);
        // Deleting by id both cancels the posted notification and leaves no alarm scheduled.
        assertNull(posted.getNotification(7));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutTheExactAlarmGrantOrWithAnIdBelowOneNothingIsPosted() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        game.AddLocalNotification("Chest ready", "Open it", IN_AN_HOUR, 7);
        // Without the grant, the add schedules no alarm at all.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        game.AddLocalNotification("Chest ready", "Open it", IN_AN_HOUR, 0);
        // Id 0 still gets an alarm, since peek finds one to fire, but firing it posts nothing.
        fire(alarms.peekNextScheduledAlarm());
        assertEquals(0, posted.size());
    }
}
