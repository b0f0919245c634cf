/*
 * Drives MainActivity's four fragments with WhatsApp and Telegram installed through AppHost, and
 * checks what each page shows and what a tap does. The page helper starts the service, builds the
 * activity, runs the main looper for 100 ms and returns the view of the fragment at an index: 0 is
 * the site grid, 1 the messenger grid, 2 the app usage ranking and 3 the settings. Clicks are read
 * back from the "click_app" preferences that ClickSorter writes. For that reason, tests record
 * clicks before calling page when the ranking must include them.
 */
package com.us.idc.messenger.fragment;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.us.idc.messenger.AppHost;
import com.us.idc.messenger.R;
import com.us.idc.messenger.apps.ClickSorter;
import com.us.idc.messenger.layout.DinamicLayout;
import com.us.idc.messenger.utils.TimeFormatter;
import com.us.idc.messenger.view.MainActivity;
import com.us.idc.messenger.view.PrivacyInfoActivity;
import com.us.idc.messenger.view.WebViewLoadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four pages of MainActivity, each fed as the app feeds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.app();
        AppHost.clearAdCaches();
        AppHost.install("com.whatsapp", "WhatsApp");
        AppHost.install("org.telegram.messenger", "Telegram");
    }

    private View page(int index) throws Exception {
        // Every test that calls page therefore has a running service before the activity exists.
        AppHost.startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted to the main thread during setup run before the fragment views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The fragment manager's order is taken to be the page order, so the index selects the
        // page.
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    private long clicks(String packageName) {
        return app.getSharedPreferences("click_app", 0).getLong(packageName, 0);
    }

    @Test
    public void socialSiteTapOpensItsUrlInTheWebPage() throws Exception {
        GridView grid = (GridView) page(0).findViewById(R.id.fw);
        assertEquals(48, grid.getAdapter().getCount());
        // Clicks position 2 with id 2 and no item view; that cell opens Instagram, whose URL
        // travels in the "name" extra.
        grid.performItemClick(null, 2, 2);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewLoadActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.instagram.com/?hl=en", web.getStringExtra("name"));
    }

    @Test
    public void messengerAppTapRecordsTheClickAndLaunchesIt() throws Exception {
        RecyclerView grid = (RecyclerView) page(1).findViewById(R.id.h4);
        // Only the two installed messengers are listed, with WhatsApp first.
        assertEquals(2, grid.getAdapter().getItemCount());
        View whatsApp = grid.getChildAt(0);
        assertEquals("WhatsApp", ((TextView) whatsApp.findViewById(R.id.g2)).getText().toString());
        whatsApp.performClick();
        // The tap records one click and starts an intent that carries only the package.
        assertEquals(1, clicks("com.whatsapp"));
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void appUsageRanksClickedAppsWithChartTotalAndClickTime() throws Exception {
        // Clicks are stored before the page is built: three for WhatsApp and one for Telegram, so
        // WhatsApp ranks first.
        for (int i = 0; i < 3; i++) {
            ClickSorter.recordClick(app, "com.whatsapp");
        }
        ClickSorter.recordClick(app, "org.telegram.messenger");
        View page = page(2);
        RecyclerView list = page.findViewById(R.id.f3);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("WhatsApp", ((TextView) first.findViewById(R.id.g2)).getText().toString());
        // The usage page writes the count with a leading space before the "x".
        assertEquals(" x3", ((TextView) first.findViewById(R.id.g4)).getText().toString());
        // The time of the last click is stored under the package name followed by "time".
        long clickTime = app.getSharedPreferences("click_app", 0).getLong("com.whatsapptime", 0);
        assertEquals(TimeFormatter.formatTime(clickTime), ((TextView) first.findViewById(R.id.g3)).getText().toString());
        // The total is 3 + 1 = 4, and the chart holds one child for each ranked app.
        assertEquals("4", ((TextView) page.findViewById(R.id.f2)).getText().toString());
        assertEquals(2, ((DinamicLayout) page.findViewById(R.id.f1)).getChildCount());
        first.performClick();
        // Tapping a row adds a click, so WhatsApp goes from 3 to 4.
        assertEquals(4, clicks("com.whatsapp"));
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appUsageRowRecycledOntoAnAppWithNoLastUsedTimeShowsNoTime() throws Exception {
        ClickSorter.recordClick(app, "com.whatsapp");
        ClickSorter.recordClick(app, "com.whatsapp");
        ClickSorter.recordClick(app, "org.telegram.messenger");
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Only WhatsApp gets usage stats, with a last-used time 500 ms ago; Telegram has none.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.whatsapp").setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now - 500).build());
        RecyclerView list = (RecyclerView) page(2).findViewById(R.id.f3);
        View row = list.getChildAt(0);
        assertEquals(TimeFormatter.formatTime(now - 500), ((TextView) row.findViewById(R.id.g3)).getText().toString());
        // Rebinding the WhatsApp row to position 1 (Telegram) checks that the time text is cleared
        // rather than left over from WhatsApp.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals("Telegram", ((TextView) row.findViewById(R.id.g2)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.g3)).getText().toString());
    }

    @Test
    public void settingsShowTheVersionStoreTheSwitchesAndOpenThePrivacyPage() throws Exception {
        View page = page(3);
        assertEquals("v1.0", ((TextView) page.findViewById(R.id.h5)).getText().toString());
        SwitchCompat notification = page.findViewById(R.id.h7);
        SwitchCompat screen = page.findViewById(R.id.h8);
        // Both switches start checked.
        assertTrue(notification.isChecked() && screen.isChecked());
        notification.performClick();
        screen.performClick();
        // The reads default to true, so false proves that each click wrote its switch key to
        // "switch_settings".
        assertFalse(app.getSharedPreferences("switch_settings", 0).getBoolean("switch_notification", true));
        assertFalse(app.getSharedPreferences("switch_settings", 0).getBoolean("switch_screen", true));
        // This view opens the privacy page.
        page.findViewById(R.id.h6).performClick();
        assertEquals(PrivacyInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
