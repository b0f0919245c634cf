package com.lib.messenger.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lib.messenger.idc.admodel.AdConfig;

/**
 * Fills every ad cache, and hands an interstitial or native slot to the source named at that
 * index of the configured comma-separated order. A source with nothing to show hands index + 1
 * back here.
 */
public class AdManager {
    public static final String ADMOB = "admob";
    public static final String FACEBOOK = "facebook";
    public static final String ADX = "adx";
    private static AdManager instance = null;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Starts the loads of every manager. The index is not used by the loads.
     */
    public void loadAllAds(Context context, int index) {
        BannerAdManager.getInstance().loadBanner(context);
        BannerAdManager.getInstance().loadBackupBanner(context);
        InterstitialAdManager.getInstance().loadCtrInterstitial(context);
        InterstitialAdManager.getInstance().loadEcpmInterstitial(context);
        InterstitialAdManager2.getInstance().loadEcpmInterstitial(context);
        InterstitialAdManager2.getInstance().loadMatchInterstitial(context);
        NativeAdManager.getInstance().loadCtrNative(context);
        NativeAdManager.getInstance().loadEcpmNative(context);
        NativeAdManager2.getInstance().preloadEcpmAds(context);
        NativeAdManager2.getInstance().preloadMatchAds(context);
        NativeAdManager3.getInstance().loadNativeAd(context);
        NativeAdManager3.getInstance().loadEcpmNativeAd(context);
    }

    /**
     * The source at index of the order, or null past its end.
     */
    private static String sourceAt(String order, int index) {
        String[] sources = order.split(",");
        return index >= 0 && index < sources.length ? sources[index].trim() : null;
    }

    public void showInterstitialAt(Context context, int index) {
        String source = sourceAt(AdConfig.getInterstitialAdOrder(context), index);
        if (ADMOB.equals(source)) {
            InterstitialAdManager.getInstance().showInterstitial(context, index);
        } else if (FACEBOOK.equals(source)) {
            InterstitialAdManager2.getInstance().showInterstitial(context, index, source);
        }
    }

    public void showNativeAt(Context context, RelativeLayout layout, int index) {
        String source = sourceAt(AdConfig.getNativeAdOrder(context), index);
        if (ADX.equals(source)) {
            NativeAdManager.getInstance().showNative(context, layout, index);
        } else if (FACEBOOK.equals(source)) {
            NativeAdManager2.getInstance().showNativeAdAt(context, layout, index);
        } else if (ADMOB.equals(source)) {
            NativeAdManager3.getInstance().showNativeAd(context, layout, index);
        }
    }
}
