package com.us.idc.messenger;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lib.messenger.ads.BannerAdManager;
import com.lib.messenger.ads.InterstitialAdManager;
import com.lib.messenger.ads.InterstitialAdManager2;
import com.lib.messenger.ads.NativeAdManager;
import com.lib.messenger.ads.NativeAdManager2;
import com.lib.messenger.ads.NativeAdManager3;
import com.us.idc.messenger.service.IDCMineService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the Android host that Robolectric leaves to its caller, shared by the start and the
 * tests: the service that the app starts is created and handed to whoever binds it, and the
 * Google ad-id service, which Robolectric would answer with a null binder, is refused.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return app;
    }

    /**
     * Installs a package with a label and a launcher activity, as a phone would have it.
     */
    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(main);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Creates IDCMineService, serves it to bindService and runs the main looper until its scan of
     * the installed messenger apps has answered.
     */
    public static IDCMineService startService() throws InterruptedException {
        Application app = app();
        IDCMineService service = Robolectric.setupService(IDCMineService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IDCMineService.class), service.onBind(null));
        List<?> before = service.getAppList();
        for (int i = 0; i < 500 && service.getAppList() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    /**
     * Empties the ad managers' caches, which outlive a test like any static state.
     */
    public static void clearAdCaches() {
        BannerAdManager.getInstance().freshBanners.clear();
        BannerAdManager.getInstance().backupBanners.clear();
        InterstitialAdManager.getInstance().ctrInterstitials.clear();
        InterstitialAdManager.getInstance().ecpmInterstitials.clear();
        InterstitialAdManager2.getInstance().ecpmAds.clear();
        InterstitialAdManager2.getInstance().matchAds.clear();
        NativeAdManager.getInstance().ctrNativeAds.clear();
        NativeAdManager.getInstance().ecpmNativeAds.clear();
        NativeAdManager2.getInstance().ecpmAds.clear();
        NativeAdManager2.getInstance().matchAds.clear();
        NativeAdManager3.getInstance().ctrAds.clear();
        NativeAdManager3.getInstance().ecpmAds.clear();
    }

    /**
     * Starts the activity that the app last asked for, if any, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
