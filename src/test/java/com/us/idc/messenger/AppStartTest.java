/*
 * Robolectric tests for the app start: the service and stored times, the splash's timing, back
 * handling and hidden checkbox, and MainActivity's pages and ads. setUp gets the application,
 * empties the ad caches and starts IDCMineService through AppHost before each test. The timing
 * tests read uptime before the splash is built and then use idleUntil to reach exact points after
 * it. The timing is checked one millisecond before and exactly at each wait.
 */
package com.us.idc.messenger;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lib.messenger.ads.BannerAdManager;
import com.lib.messenger.ads.NativeAdManager3;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.idc.admodel.AdViewItem;
import com.lib.messenger.idc.admodel.NativeExpressAdItem;
import com.us.idc.messenger.fragment.AppUsageFragment;
import com.us.idc.messenger.fragment.SettingsFragment;
import com.us.idc.messenger.fragment.SocialSitesFragment;
import com.us.idc.messenger.fragment.UninstallAppsFragment;
import com.us.idc.messenger.service.IDCMineService;
import com.us.idc.messenger.view.MainActivity;
import com.us.idc.messenger.view.MsgTipHighActivity;
import com.us.idc.messenger.view.SplashNameActivity;
import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.clearAdCaches();
        // startService creates the service, registers it for binding and idles until its scan of
        // installed apps has answered.
        AppHost.startService();
    }

    /**
     * Runs the main looper up to millis after start, an uptime taken before the splash is created.
     */
    private static void idleUntil(long start, long millis) {
        // Idles only for what remains until start + millis. For example, with start at 0, now at
        // 50 and millis 4000, it idles 3950 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + millis - SystemClock.uptimeMillis()));
    }

    @Test
    public void appStartStartsTheServiceRecordsItsTimesAndInitsTheAdConfig() {
        // Reads the service start recorded by the application itself, not the one made by AppHost.
        assertEquals(IDCMineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("batteryfile", 0).getLong("showBatteryMillisTime", 0) > 0);
        assertTrue(app.getSharedPreferences("first_start", 0).getLong("first_time", 0) > 0);
        // A value written to AdConfig.PREFS is returned as is by getSplashPercent.
        app.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).edit().putString("splash_percent", "77").commit();
        assertEquals("77", AdConfig.getSplashPercent());
    }

    @Test
    public void firstLaunchWaitsFourSecondsThenOpensMain() {
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashNameActivity> controller = Robolectric.buildActivity(SplashNameActivity.class).setup();
        SplashNameActivity splash = controller.get();
        AVLoadingIndicatorView loading = splash.findViewById(R.id.hj);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // At 3999 ms nothing has been opened; at 4000 ms MainActivity is opened and the splash is
        // finishing.
        idleUntil(start, 3999);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(start, 4000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Pausing the splash hides its loading indicator.
        controller.pause();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void laterLaunchesWait700Milliseconds() {
        // A first splash is set up and finished, so the splash built next runs as a later launch.
        Robolectric.buildActivity(SplashNameActivity.class).setup().get().finish();
        long start = SystemClock.uptimeMillis();
        SplashNameActivity splash = Robolectric.buildActivity(SplashNameActivity.class).setup().get();
        // Nothing is opened at 699 ms; MainActivity is opened at 700 ms.
        idleUntil(start, 699);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(start, 700);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashNameActivity> controller = Robolectric.buildActivity(SplashNameActivity.class).setup();
        controller.get().onBackPressed();
        // The splash is destroyed after back, so no screen is opened when the 4 s wait would have
        // ended.
        controller.pause().stop().destroy();
        idleUntil(start, 4000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void hiddenSplashCheckboxStoresTheScreenSwitch() {
        SplashNameActivity splash = Robolectric.buildActivity(SplashNameActivity.class).setup().get();
        CheckBox box = splash.findViewById(R.id.hk);
        assertEquals(View.GONE, box.getVisibility());
        // Checking and then unchecking stores false. Because the read's default is true, false
        // shows that a value was written.
        box.setChecked(true);
        box.setChecked(false);
        assertFalse(app.getSharedPreferences("switch_settings", 0).getBoolean("switch_screen", true));
    }

    @Test
    public void mainHostsTheFourPagesAndShowsEachPageAd() {
        // Two banners and two native ads make four ads for the four page slots; both caches are
        // expected to be empty afterwards.
        for (int i = 0; i < 2; i++) {
            AdViewItem banner = new AdViewItem();
            banner.setAd(new AdView(app));
            banner.setTime(System.currentTimeMillis());
            BannerAdManager.getInstance().freshBanners.add(banner);
            NativeExpressAdItem nativeAd = new NativeExpressAdItem();
            nativeAd.setAd(new NativeExpressAdView(app));
            nativeAd.setTime(System.currentTimeMillis());
            NativeAdManager3.getInstance().ecpmAds.add(nativeAd);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so the fragments' posted work, including placing the ads, has run before the pages
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?>[] pages = {SocialSitesFragment.class, UninstallAppsFragment.class, AppUsageFragment.class, SettingsFragment.class};
        int[] adSlots = {R.id.fb, R.id.eh, R.id.ej, R.id.h9};
        // The four fragments appear in page order, and each one holds exactly one ad in its slot.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], main.getSupportFragmentManager().getFragments().get(i).getClass());
            ViewGroup slot = (ViewGroup) main.getSupportFragmentManager().getFragments().get(i).getView().findViewById(adSlots[i]);
            assertEquals(1, slot.getChildCount());
        }
        assertTrue(BannerAdManager.getInstance().freshBanners.isEmpty());
        assertTrue(NativeAdManager3.getInstance().ecpmAds.isEmpty());
        // Without the denied usage access set up in the next test, MainActivity opens no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void mainOpensTheUsageTipWithoutUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED denies usage-stats access, which makes MainActivity open the tip with
        // source "usage".
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tip = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgTipHighActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("usage", tip.getStringExtra("source"));
    }
}
