package com.lib.messenger.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.idc.admodel.NativeExpressAdItem;
import com.lib.messenger.idc.ads.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that keeps two caches of preloaded AdMob native express views, ctrAds
 * and ecpmAds. getInstance is not synchronized, so two threads racing on the first call could each
 * build an instance; call it from one thread.
 */
public class NativeAdManager3 {
    private static NativeAdManager3 instance = null;
    /**
     * Both lists are reassigned in onAdLoaded to whatever the AdCacheFilter passes return, so
     * callers should read the field again each time instead of keeping the old list.
     */
    public List<NativeExpressAdItem> ctrAds= new ArrayList<>();
    public List<NativeExpressAdItem> ecpmAds= new ArrayList<>();
    private NativeExpressAdView adView;
    private VideoController videoController;


    public static NativeAdManager3 getInstance() {
        if (instance == null) {
            instance = new NativeAdManager3();
        }
        return instance;
    }


    // Loads an AdMob native ad with high click-through rate into the CTR cache
    public void loadNativeAd(Context context) {
        // With no CTR unit id configured, no request is made.
        if (TextUtils.isEmpty(AdConfig.getCtrNativeUnitId(context))) return;
        // The limit is parsed from a string, so a non-numeric value throws NumberFormatException
        // here. Requests still in flight are not counted, so several calls made before any ad
        // loads can push the cache past the limit.
        if (ctrAds.size() >= Integer.valueOf(AdConfig.getCtrNativeCacheLimit())) {
            return;
        }
        Log.d("ad_native_admob","开始加载admob 点击率高的原生,size: "+ctrAds.size());
        final NativeExpressAdView adView = new NativeExpressAdView(context);

        WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Screen width converted to dp, minus a 20 dp margin, then clamped to 280..1200. Example:
        // 1080 px at density 3.0 gives 360 dp, and 360 - 20 = 340.
        screenWidth=  AppUtil.px2dp(context,screenWidth,0)-20;
        screenWidth = screenWidth <280 ?280:screenWidth >1200?1200:screenWidth;

        // Height is width*159/320 minus 20, clamped to 250..1200. For 340, integer division gives
        // 168, and 168 - 20 = 148, which is raised to 250.
        int height= screenWidth*159/320-20;
        height= height<250 ?250:height>1200?1200:height;

        AdSize adSize = new AdSize(screenWidth,height);
        AdRequest request = new AdRequest.Builder().build();
        adView.setAdUnitId(AdConfig.getCtrNativeUnitId(context));
        adView.setAdSize(adSize);
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true).build());
        // This field is overwritten by every load, so it only ever refers to the controller of the
        // most recent view.
        videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("ad_native_admob","admob 点击率高的原生加载失败： "+i);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The cache is pruned by both filters before the new ad is appended at the end.
                // The show side takes index 0, so the oldest surviving ad is displayed first.
                ctrAds = AdCacheFilter.filterRecentNative(ctrAds);
                ctrAds = AdCacheFilter.filterUnshownNative(ctrAds);
                NativeExpressAdItem item = new NativeExpressAdItem();
                item.setAd(adView);
                // false means not yet displayed; showNativeAd sets it to true just before removing
                // the entry.
                item.setLoaded(false);
                item.setTime(System.currentTimeMillis());
                ctrAds.add(item);
                Log.d("ad_native_admob","admob 点击率高的原生加载成功,size: "+ctrAds.size());

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adView.loadAd(request);
    }

    /**
     * Puts one cached ad into linNative, or passes the slot on to index+1 of the comma-separated
     * native order. A null linNative does nothing.
     */
    public void showNativeAd(final Context context, final RelativeLayout linNative, int index) {
        if (linNative != null)
            if ("0".equals(AdConfig.getNativeSwitch(context))) {
                String adLocal = AdConfig.getNativeAdOrder(context);
                String[] adArray = adLocal.split(",");
                if (index < adArray.length - 1) {
                    AdManager.getInstance().showNativeAt(context, linNative, index + 1);
                }
            } else {
                // The container stays hidden until an ad is attached, so an empty slot never
                // shows.
                linNative.setVisibility(View.GONE);
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final FrameLayout adLayout = (FrameLayout) inflater.inflate(ResourceIds.Layout.adx_native_view,
                        linNative, false);

                // Cached eCPM ads are shown before CTR ads; with none cached, the next configured source is tried
                if (ecpmAds != null && ecpmAds.size() > 0 && ecpmAds.get(0) != null) {
                    linNative.setVisibility(View.VISIBLE);

                    adLayout.removeAllViews();
                    adView = ecpmAds.get(0).getAd();

                    // A view can have only one parent, so it is detached before addView.
                    // removeAllViews clears every child of the old parent, not just the ad.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    adLayout.addView(adView);
                    adView.setAdListener(new AdListener(){
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                    linNative.removeAllViews();
                    linNative.addView(adLayout);

                    // The entry is marked shown and removed only after it is attached, so each
                    // cached ad is displayed once. The time of the last display goes to
                    // "show_native_ad_time" in the "native_ad" prefs.
                    ecpmAds.get(0).setLoaded(true);
                    ecpmAds.remove(0);
                    SharedPreferences sp = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("show_native_ad_time", System.currentTimeMillis());
                    editor.apply();
                } else if (ctrAds != null  && ctrAds.size() > 0 && ctrAds.get(0) != null)
                {
                    linNative.setVisibility(View.VISIBLE);

                    adLayout.removeAllViews();
                    adView = ctrAds.get(0).getAd();

                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    adLayout.addView(adView);
                    adView.setAdListener(new AdListener(){
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                    linNative.removeAllViews();
                    linNative.addView(adLayout);

                    ctrAds.get(0).setLoaded(true);
                    ctrAds.remove(0);
                    SharedPreferences sp = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("show_native_ad_time", System.currentTimeMillis());
                    editor.apply();
                } else {
                    // Both caches are empty. An eCPM load is started for later calls without
                    // waiting for it, and this slot is passed to the next source. Only the eCPM
                    // cache is refilled here.
                    loadEcpmNativeAd(context);
                    String adLocal = AdConfig.getNativeAdOrder(context);
                    String[] adArray = adLocal.split(",");
                    if (index < adArray.length - 1) {
                        AdManager.getInstance().showNativeAt(context, linNative, index + 1);
                    }
                }

            }
    }

    // Loads an AdMob native ad with high eCPM into the eCPM cache
    public void loadEcpmNativeAd(Context context) {
        // Same flow as loadNativeAd, using the eCPM unit id, the eCPM limit and the eCPM cache. Ad
        // sizing is identical.
        if (TextUtils.isEmpty(AdConfig.getEcpmNativeUnitId(context))) return;

        if (ecpmAds.size() >= Integer.valueOf(AdConfig.getEcpmNativeCacheLimit())) {
            return;
        }
        Log.d("ad_native_admob","开始加载admob ecpm高的原生,size: "+ecpmAds.size());

        final NativeExpressAdView adView = new NativeExpressAdView(context);

        WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        screenWidth=  AppUtil.px2dp(context,screenWidth,0)-20;
        screenWidth = screenWidth <280 ?280:screenWidth >1200?1200:screenWidth;

        int height= screenWidth*159/320-20;
        height= height<250 ?250:height>1200?1200:height;

        AdSize adSize = new AdSize(screenWidth,height);
        AdRequest request = new AdRequest.Builder().build();
        adView.setAdUnitId(AdConfig.getEcpmNativeUnitId(context));
        adView.setAdSize(adSize);
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true).build());
        videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("ad_native_admob","admob ecpm高的原生加载失败： "+i);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ecpmAds = AdCacheFilter.filterRecentNative(ecpmAds);
                ecpmAds = AdCacheFilter.filterUnshownNative(ecpmAds);
                NativeExpressAdItem item = new NativeExpressAdItem();
                item.setAd(adView);
                item.setLoaded(false);
                item.setTime(System.currentTimeMillis());
                ecpmAds.add(item);
                Log.d("ad_native_admob","admob ecpm高的原生加载成功,size: "+ecpmAds.size());

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adView.loadAd(request);
    }
}
