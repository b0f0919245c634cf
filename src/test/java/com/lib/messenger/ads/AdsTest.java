/*
 * Robolectric tests of the ad layer: dispatch by the configured orders, what each show takes from
 * the caches, and the times stored on showing. Each test fills caches by hand with items of a
 * chosen age and shown state, and writes settings to the same preferences AdConfig reads. Where a
 * Facebook path requires it, the test installs a messenger app. The assertions check which cached
 * item ends up in the slot.
 */
package com.lib.messenger.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.facebook.ads.NativeAd;
import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.idc.admodel.AdItem;
import com.lib.messenger.idc.admodel.AdViewItem;
import com.lib.messenger.idc.admodel.FbInterstitialItem;
import com.lib.messenger.idc.admodel.FbNativeAdItem;
import com.lib.messenger.idc.admodel.NativeExpressAdItem;
import com.lib.messenger.idc.ads.util.AdIds;
import com.lib.messenger.idc.moduleact.MyPhoneStateFirstActivity;
import com.us.idc.messenger.AppHost;
import com.us.idc.messenger.view.SplashNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final long MINUTE = 60 * 1000;
    private Application app;
    private RelativeLayout slot;

    @Before
    public void setUp() {
        app = AppHost.app();
        // The managers are singletons, so their caches are emptied before each test to keep the
        // tests independent.
        AppHost.clearAdCaches();
        slot = new RelativeLayout(app);
    }

    private void config(String key, String value) {
        // commit writes synchronously, so the next AdConfig read in the same test already sees the
        // value.
        app.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * A cached item loaded the given minutes ago, shown or not.
     */
    private static <T extends AdItem<?>> T item(T item, long minutesAgo, boolean shown) {
        item.setTime(System.currentTimeMillis() - minutesAgo * MINUTE);
        // An item's loaded flag means it has been shown, so shown=true marks an ad already used.
        item.setLoaded(shown);
        return item;
    }

    private NativeExpressAdItem nativeExpress() {
        NativeExpressAdItem item = item(new NativeExpressAdItem(), 0, false);
        item.setAd(new NativeExpressAdView(app));
        return item;
    }

    private long stored(String prefs, String key) {
        // An absent key reads as 0, so a value above 0 proves that the show stored its time.
        return app.getSharedPreferences(prefs, 0).getLong(key, 0);
    }

    @Test
    public void adConfigFallsBackToDefaultsAndReadsTheSameStoredValueWithOrWithoutAContext() {
        assertEquals(AdIds.admobUnit1, AdConfig.getBannerFreshId(app));
        config("native_order", "adx");
        config("banner_fresh_limit", "7");
        assertEquals("adx", AdConfig.getNativeAdOrder(app));
        assertEquals("7", AdConfig.getBannerFreshLimit());
    }

    @Test
    public void loadAllAdsRunsOfflineWithoutFillingACache() {
        AppHost.install("com.whatsapp", "WhatsApp");
        AdManager.getInstance().loadAllAds(app, 0);
        // Runs the main looper five seconds ahead so that queued load callbacks get to run. The
        // caches are still empty afterwards, which shows that no load filled one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(BannerAdManager.getInstance().freshBanners.isEmpty());
        assertTrue(NativeAdManager2.getInstance().matchAds.isEmpty());
    }

    @Test
    public void nativeSlotWalksTheOrderToTheFirstSourceWithACachedAd() {
        // Index 0 is facebook and index 1 is admob, and neither has a cached ad. The slot
        // therefore has to reach adx at index 2, whose one cached express view is taken from the
        // cache and shown.
        config("native_order", "facebook,admob,adx");
        NativeAdManager.getInstance().ctrNativeAds.add(nativeExpress());
        AdManager.getInstance().showNativeAt(app, slot, 0);
        assertEquals(View.VISIBLE, slot.getVisibility());
        ViewGroup shown = (ViewGroup) slot.getChildAt(0);
        assertTrue(shown.getChildAt(0) instanceof NativeExpressAdView);
        assertTrue(NativeAdManager.getInstance().ctrNativeAds.isEmpty());
        assertTrue(stored("native_ad", "show_native_ad_time") > 0);
    }

    @Test
    public void anIndexAtOrPastTheEndOfTheOrderShowsNothing() {
        config("native_order", "adx,admob");
        NativeAdManager3.getInstance().ecpmAds.add(nativeExpress());
        // With rotation on, neither of these calls puts a view in the slot, and the admob ad
        // cached for index 1 of the order stays unused.
        NativeAdManager.getInstance().showNative(app, slot, 1);
        AdManager.getInstance().showNativeAt(app, slot, 2);
        assertEquals(0, slot.getChildCount());
        assertEquals(1, NativeAdManager3.getInstance().ecpmAds.size());
        // With rotation off, the adx manager at index 0 shows the admob ecpm ad instead and takes
        // it from the cache.
        config("rotation_flag", "0");
        NativeAdManager.getInstance().showNative(app, slot, 0);
        assertEquals(1, slot.getChildCount());
        assertTrue(NativeAdManager3.getInstance().ecpmAds.isEmpty());
    }

    private FbInterstitialItem facebookInterstitial() {
        FbInterstitialItem facebook = item(new FbInterstitialItem(), 0, false);
        facebook.setAd(new com.facebook.ads.InterstitialAd(app, AdIds.facebookPlacement1));
        return facebook;
    }

    @Test
    public void splashShowsTheCachedInterstitialOfTheSplashPlacement() {
        AppHost.install("com.whatsapp", "WhatsApp");
        FbInterstitialItem facebook = facebookInterstitial();
        InterstitialAdManager2.getInstance().ecpmAds.add(facebook);
        // setup runs the splash screen's create, start and resume. The cached Facebook
        // interstitial is then shown, marked as shown and removed, and its time is stored.
        Robolectric.buildActivity(SplashNameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(facebook.isLoaded());
        assertTrue(InterstitialAdManager2.getInstance().ecpmAds.isEmpty());
        assertTrue(stored("interstitialAd", "show_time") > 0);
    }

    @Test
    public void facebookInterstitialNeedsAMessengerAppAndItsSwitch() {
        FbInterstitialItem facebook = facebookInterstitial();
        InterstitialAdManager2.getInstance().matchAds.add(facebook);
        // No messenger app is installed yet, so this call leaves the cached interstitial alone.
        AdManager.getInstance().showInterstitialAt(app, 0);
        AppHost.install("com.whatsapp", "WhatsApp");
        // With an app installed but the facebook switch at "0", the ad is still kept. Only with
        // both in place does the next call use it.
        config("facebook_switch", "0");
        AdManager.getInstance().showInterstitialAt(app, 0);
        assertEquals(1, InterstitialAdManager2.getInstance().matchAds.size());
        config("facebook_switch", "1");
        AdManager.getInstance().showInterstitialAt(app, 0);
        assertTrue(facebook.isLoaded());
        assertTrue(InterstitialAdManager2.getInstance().matchAds.isEmpty());
    }

    @Test
    public void bannerGoesOldestFirstIntoTheScreenAndItsTimeIsStored() {
        AdViewItem older = item(new AdViewItem(), 2, false);
        older.setAd(new AdView(app));
        AdViewItem newer = item(new AdViewItem(), 1, false);
        newer.setAd(new AdView(app));
        BannerAdManager.getInstance().freshBanners.addAll(Arrays.asList(older, newer));
        MyPhoneStateFirstActivity screen = Robolectric.buildActivity(MyPhoneStateFirstActivity.class).setup().get();
        ViewGroup top = screen.findViewById(ResourceIds.Id.relative_ad_1);
        // The banner loaded two minutes ago goes in first, and only the one loaded a minute ago
        // stays cached.
        assertSame(older.getAd(), top.getChildAt(0));
        assertEquals(Arrays.asList(newer), BannerAdManager.getInstance().freshBanners);
        assertTrue(stored("banner_ad", "show_banner_ad_time") > 0);
    }

    @Test
    public void facebookNativeFillsTheSmallTemplateElseFallsBackToABanner() {
        AdViewItem banner = item(new AdViewItem(), 0, false);
        banner.setAd(new AdView(app));
        BannerAdManager.getInstance().backupBanners.add(banner);
        FbNativeAdItem facebook = item(new FbNativeAdItem(), 0, false);
        facebook.setAd(new NativeAd(app, AdIds.facebookPlacement3));
        NativeAdManager2.getInstance().ecpmAds.add(facebook);
        // Without a messenger app, the Facebook ad is not used and the slot gets the backup banner
        // instead.
        NativeAdManager2.getInstance().showNativeAd(app, slot);
        assertSame(banner.getAd(), slot.getChildAt(0));
        AppHost.install("com.whatsapp", "WhatsApp");
        NativeAdManager2.getInstance().showNativeAd(app, slot);
        // After the install, the small Facebook template, a LinearLayout, is the slot's first
        // child.
        assertTrue(slot.getChildAt(0) instanceof LinearLayout);
        assertTrue(facebook.isLoaded());
        assertTrue(NativeAdManager2.getInstance().ecpmAds.isEmpty());
    }

    @Test
    public void facebookLargeTemplatePassesOnWhenSwitchedOff() {
        AppHost.install("com.whatsapp", "WhatsApp");
        config("native_order", "facebook,admob");
        FbNativeAdItem facebook = item(new FbNativeAdItem(), 0, false);
        facebook.setAd(new NativeAd(app, AdIds.facebookPlacement4));
        NativeAdManager2.getInstance().matchAds.add(facebook);
        NativeAdManager3.getInstance().ecpmAds.add(nativeExpress());
        config("facebook_switch", "0");
        // With the switch off, index 0 passes over Facebook, and the admob express ad at index 1
        // is taken.
        AdManager.getInstance().showNativeAt(app, slot, 0);
        assertTrue(NativeAdManager3.getInstance().ecpmAds.isEmpty());
        config("facebook_switch", "1");
        AdManager.getInstance().showNativeAt(app, slot, 0);
        // Switched on, the same index uses the cached Facebook match ad in a LinearLayout
        // template.
        assertTrue(slot.getChildAt(0) instanceof LinearLayout);
        assertTrue(NativeAdManager2.getInstance().matchAds.isEmpty());
    }

    @Test
    public void cacheFiltersKeepThirtyMinutesOfUnshownAds() {
        List<AdViewItem> banners = Arrays.asList(item(new AdViewItem(), 29, false), item(new AdViewItem(), 31, false),
                item(new AdViewItem(), 0, true));
        // The banners are aged 29, 31 and 0 minutes, and the last one is shown. The recent filter
        // keeps the 29 and 0, and the unshown filter keeps the 29 and 31. Neither filter changes
        // the input list.
        assertEquals(2, AdCacheFilter.filterRecentBanners(banners).size());
        assertEquals(2, AdCacheFilter.filterUnshownBanners(banners).size());
        assertEquals(3, banners.size());
        List<AdViewItem> empty = new ArrayList<>();
        // An empty input comes back as the same list, not a copy.
        assertSame(empty, AdCacheFilter.filterRecentBanners(empty));
        List<FbNativeAdItem> natives = Arrays.asList(item(new FbNativeAdItem(), 29, false),
                item(new FbNativeAdItem(), 10, true), item(new FbNativeAdItem(), 45, false));
        // The natives are aged 29 minutes unshown, 10 shown and 45 unshown. countRecent counts the
        // 29 and 10, countRecentUnshown counts only the 29, and filterUnshown keeps the 29 and 45.
        assertEquals(2, AdListFilter.countRecent(natives));
        assertEquals(1, AdListFilter.countRecentUnshown(natives));
        assertEquals(2, AdListFilter.filterRecent(natives).size());
        assertEquals(2, AdListFilter.filterUnshown(natives).size());
    }
}
