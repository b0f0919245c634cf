/*
 * Reads the ad settings from one private preferences file, each under its own key and each
 * returned as a string with a default from this class. A value written under a key replaces the
 * default without a rebuild. Callers parse the numbers and flags themselves. Getters that take a
 * Context read through it; the rest read through the application Context kept by init.
 */
package com.lib.messenger.idc.admodel;

import android.content.Context;

import com.lib.messenger.ads.AdManager;
import com.lib.messenger.idc.ads.util.AdIds;

/**
 * The ad settings: unit ids, cache limits, switches, dispatch orders and placements. Each is kept
 * as a string in the "ad_config" preferences and falls back to a default here. Getters without a
 * Context read the preferences of the Context given to init.
 */
public class AdConfig {
    /**
     * The preferences file name, public so that other code, such as the tests, can write the same
     * keys these getters read.
     */
    public static final String PREFS = "ad_config";
    /**
     * Default of every switch and of the rotation flag.
     */
    private static final String ON = "1";
    /**
     * Default of every cache limit, kept as a string like the stored values.
     */
    private static final String LIMIT = "2";
    /**
     * The interstitial and native dispatch orders: comma-separated source names of AdManager.
     */
    private static final String INTERSTITIAL_ORDER = AdManager.FACEBOOK + "," + AdManager.ADMOB;
    /**
     * By default a native slot at index 0 goes to facebook, 1 to admob and 2 to adx. Index 3 is
     * past the end, and AdManager shows nothing there.
     */
    private static final String NATIVE_ORDER = AdManager.FACEBOOK + "," + AdManager.ADMOB + "," + AdManager.ADX;
    /**
     * The application Context, not an Activity, so holding it statically keeps no screen alive. It
     * stays null until init is called.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A null Context gives the default without touching preferences. A stored string wins over the
     * default even when it is empty, since getString falls back only when the key is absent.
     */
    private static String get(Context context, String key, String def) {
        if (context == null) {
            return def;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * Before init, appContext is null, so the branch above hands back the default.
     */
    private static String get(String key, String def) {
        return get(appContext, key, def);
    }

    public static String getBannerFreshId(Context context) {
        return get(context, "banner_fresh_id", AdIds.admobUnit1);
    }

    public static String getBannerBackupId(Context context) {
        return get(context, "banner_backup_id", AdIds.admobUnit2);
    }

    public static String getCtrInterstitialId(Context context) {
        return get(context, "ctr_interstitial_id", AdIds.admobUnit3);
    }

    public static String getEcpmInterstitialId(Context context) {
        return get(context, "ecpm_interstitial_id", AdIds.admobUnit4);
    }

    public static String getCtrNativeId(Context context) {
        return get(context, "ctr_native_id", AdIds.admobUnit5);
    }

    public static String getEcpmNativeId(Context context) {
        return get(context, "ecpm_native_id", AdIds.admobUnit6);
    }

    public static String getCtrNativeUnitId(Context context) {
        return get(context, "ctr_native_unit_id", AdIds.admobUnit7);
    }

    public static String getEcpmNativeUnitId(Context context) {
        return get(context, "ecpm_native_unit_id", AdIds.admobUnit8);
    }

    public static String getInterstitialEcpmId(Context context) {
        return get(context, "interstitial_ecpm_id", AdIds.facebookPlacement1);
    }

    public static String getInterstitialMatchId(Context context) {
        return get(context, "interstitial_match_id", AdIds.facebookPlacement2);
    }

    public static String getNativeEcpmId(Context context) {
        return get(context, "native_ecpm_id", AdIds.facebookPlacement3);
    }

    public static String getNativeMatchId(Context context) {
        return get(context, "native_match_id", AdIds.facebookPlacement4);
    }

    public static String getRotationFlag(Context context) {
        return get(context, "rotation_flag", ON);
    }

    public static String getNativeSwitch(Context context) {
        return get(context, "native_switch", ON);
    }

    public static String getFacebookSwitch(Context context) {
        return get(context, "facebook_switch", ON);
    }

    /**
     * A stored order replaces the whole default: storing "adx" makes index 0 adx and every later
     * index empty.
     */
    public static String getInterstitialAdOrder(Context context) {
        return get(context, "interstitial_order", INTERSTITIAL_ORDER);
    }

    public static String getNativeAdOrder(Context context) {
        return get(context, "native_order", NATIVE_ORDER);
    }

    /**
     * Each limit getter reads only through the Context from init, with "2" as its default.
     */
    public static String getBannerFreshLimit() {
        return get("banner_fresh_limit", LIMIT);
    }

    public static String getBannerBackupLimit() {
        return get("banner_backup_limit", LIMIT);
    }

    public static String getCtrInterstitialLimit() {
        return get("ctr_interstitial_limit", LIMIT);
    }

    public static String getEcpmInterstitialLimit() {
        return get("ecpm_interstitial_limit", LIMIT);
    }

    public static String getCtrNativeLimit() {
        return get("ctr_native_limit", LIMIT);
    }

    public static String getEcpmNativeLimit() {
        return get("ecpm_native_limit", LIMIT);
    }

    public static String getCtrNativeCacheLimit() {
        return get("ctr_native_cache_limit", LIMIT);
    }

    public static String getEcpmNativeCacheLimit() {
        return get("ecpm_native_cache_limit", LIMIT);
    }

    public static String getInterstitialEcpmLimit() {
        return get("interstitial_ecpm_limit", LIMIT);
    }

    public static String getInterstitialMatchLimit() {
        return get("interstitial_match_limit", LIMIT);
    }

    public static String getNativeEcpmLimit() {
        return get("native_ecpm_limit", LIMIT);
    }

    public static String getNativeMatchLimit() {
        return get("native_match_limit", LIMIT);
    }

    /**
     * The chance, out of 100, that leaving the cleaning result opens the splash.
     */
    public static String getSplashPercent() {
        // Returned as text; "20" means a 20 in 100 chance once the caller parses it.
        return get("splash_percent", "20");
    }

    /**
     * The index in the interstitial order where the splash interstitial starts.
     */
    public static String getSplashPlacement() {
        return get("splash_placement", "0");
    }

    /**
     * The index in the interstitial order where the web page's interstitial starts.
     */
    public static String getWebPlacement() {
        return get("web_placement", "0");
    }
}
