/*
 * A bound service that scans the installed messenger apps when it is created and keeps two lists
 * from the scan: every app found, and the clicked ones ranked by ClickSorter. The scanner reports
 * back through onAppsLoaded, so both getters return empty lists until it has done so. The
 * screen-on receiver reads its switch on every broadcast, while the notification switch is read
 * only once, in onCreate.
 */
package com.us.idc.messenger.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lib.messenger.idc.moduleact.LightScreenActivity;
import com.us.idc.messenger.apps.AppCallbacks;
import com.us.idc.messenger.apps.ClickSorter;
import com.us.idc.messenger.apps.InstalledMessengerScanner;
import com.us.idc.messenger.utils.UninstallAppBean;
import com.us.idc.messenger.view.MainSecondActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Scans the installed messenger apps once, and serves them to the screens that bind it: all of
 * them, and those clicked, ranked by clicks. While it runs, screen-on opens LightScreenActivity
 * and a notification opens MainSecondActivity, each while its switch in "switch_settings" is on.
 */
public class IDCMineService extends Service implements AppCallbacks.AppListListener {
    /**
     * Notification channel id. On Android O and later, a notification needs a channel or it is not
     * shown.
     */
    private static final String CHANNEL_ID = "recent_apps";
    /**
     * Clients bind, cast the returned binder to LocalBinder and call getService to reach this
     * instance in the same process.
     */
    private final IBinder binder = new LocalBinder();
    private final ClickSorter clickSorter = new ClickSorter();
    /**
     * Both lists start empty and are replaced, not filled, by onAppsLoaded.
     */
    private List<UninstallAppBean> appList = new ArrayList<>();
    private List<UninstallAppBean> recentApps = new ArrayList<>();

    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSwitchOn("switch_screen")) {
                Intent light = new Intent(context, LightScreenActivity.class);
                // Starting an activity from a service, outside any task, requires
                // FLAG_ACTIVITY_NEW_TASK.
                light.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(light);
            }
        }
    };

    public class LocalBinder extends Binder {
        public IDCMineService getService() {
            return IDCMineService.this;
        }
    }

    /**
     * The switches SettingsFragment stores, on until first set.
     */
    private boolean isSwitchOn(String key) {
        return getSharedPreferences("switch_settings", MODE_PRIVATE).getBoolean(key, true);
    }

    private void postNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }
        // Recent Android releases require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching intent that already exists.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainSecondActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A fixed id of 1, so posting again replaces the same notification rather than adding
        // another.
        manager.notify(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(appName)
                .setContentIntent(open)
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new InstalledMessengerScanner().loadInstalled(this, this);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        if (isSwitchOn("switch_notification")) {
            postNotification();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onAppsLoaded(LinkedList<UninstallAppBean> source) {
        // appList keeps the scanner's own list, and recentApps holds whatever sortByClicks returns
        // for it.
        appList = source;
        recentApps = clickSorter.sortByClicks(this, source);
    }

    public List<UninstallAppBean> getAppList() {
        return appList;
    }

    /**
     * The clicked apps, ranked again by their clicks, each with its last-used time from the daily
     * usage stats of the past year where usage access is granted.
     */
    public List<UninstallAppBean> getRecentApps() {
        clickSorter.refresh(this);
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // The query window is the year up to now.
        calendar.add(Calendar.YEAR, -1);
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, calendar.getTimeInMillis(), endTime);
        for (UninstallAppBean app : recentApps) {
            for (UsageStats usage : stats) {
                // An app appears in many daily buckets. Keeping only a later time leaves each app
                // with its latest use, and a time already set later is never lowered.
                if (usage.getPackageName().equals(app.getPackageName()) && usage.getLastTimeUsed() > app.getLastTimeUsed()) {
                    app.setLastTimeUsed(usage.getLastTimeUsed());
                }
            }
        }
        return recentApps;
    }
}
