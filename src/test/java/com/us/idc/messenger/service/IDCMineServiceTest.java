/*
 * Tests IDCMineService: the list of installed messengers, the list of recently clicked apps, the
 * light screen it opens when the screen turns on, and the notification it posts. The light screen
 * and the notification each depend on a switch in "switch_settings". Three apps are installed, but
 * only WhatsApp and Telegram end up in the service's list. switchOff uses commit, so the false
 * value is stored before the next broadcast or service start reads it.
 */
package com.us.idc.messenger.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lib.messenger.idc.moduleact.LightScreenActivity;
import com.us.idc.messenger.AppHost;
import com.us.idc.messenger.apps.ClickSorter;
import com.us.idc.messenger.view.MainSecondActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IDCMineServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.app();
        AppHost.install("com.whatsapp", "WhatsApp");
        AppHost.install("org.telegram.messenger", "Telegram");
        AppHost.install("com.example.notes", "Notes");
    }

    private void switchOff(String key) {
        app.getSharedPreferences("switch_settings", Context.MODE_PRIVATE).edit().putBoolean(key, false).commit();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void listsAreEmptyBeforeTheScanAndHoldInstalledMessengersAfterIt() throws Exception {
        // setupService creates the service without AppHost.startService, and both lists are still
        // empty at this point.
        IDCMineService early = Robolectric.setupService(IDCMineService.class);
        assertTrue(early.getAppList().isEmpty());
        assertTrue(early.getRecentApps().isEmpty());
        ClickSorter.recordClick(app, "org.telegram.messenger");
        IDCMineService service = AppHost.startService();
        // After startService, Notes is left out and WhatsApp comes first.
        assertEquals(2, service.getAppList().size());
        assertEquals("com.whatsapp", service.getAppList().get(0).getPackageName());
        // Only Telegram has a recorded click, so one recent app is listed.
        assertEquals(1, service.getRecentApps().size());
        ClickSorter.recordClick(app, "com.whatsapp");
        // A click recorded after the start shows up without restarting, so the recent list
        // reflects clicks made later.
        assertEquals(2, service.getRecentApps().size());
    }

    @Test
    public void recentAppsTakeTheLastUsedTimeFromUsageStats() throws Exception {
        ClickSorter.recordClick(app, "com.whatsapp");
        IDCMineService service = AppHost.startService();
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.whatsapp").setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now - 500).build());
        // The usage stats were added after the service started, yet their last-used time is
        // returned. The stats are therefore read no earlier than this call.
        assertEquals(now - 500, service.getRecentApps().get(0).getLastTimeUsed());
    }

    @Test
    public void screenOnOpensTheLightScreenWhileItsSwitchIsOn() throws Exception {
        AppHost.startService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the main looper so the screen-on broadcast reaches the service's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent light = shadowOf(app).getNextStartedActivity();
        assertEquals(LightScreenActivity.class.getName(), light.getComponent().getClassName());
        // The service starts the activity from a context that is not an activity, which Android
        // only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((light.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        switchOff("switch_screen");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // With the screen switch off, the same broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationOpensTheRecentAppsSummaryWhileItsSwitchIsOn() throws Exception {
        AppHost.startService();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The notification's content intent opens the recent apps summary.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainSecondActivity.class.getName(), open.getComponent().getClassName());
        // Clears the first notification so the next check sees only what the second service posts.
        notifications().cancelAll();
        switchOff("switch_notification");
        // A new service created with the notification switch off posts no notification.
        Robolectric.setupService(IDCMineService.class);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
