/*
 * Keeps two queues of native express ad views, one per configured ad unit (ctr and ecpm), behind a
 * lazily created shared instance. Each load method sizes the view from the screen width and starts
 * videos muted. On onAdLoaded, it adds an item stamped with the current time and prunes the queue
 * with AdCacheFilter. showNative inflates a container layout, moves the head ad of the ecpm queue
 * (or else of the ctr queue) into it, replaces the contents of the given layout, flags the item
 * shown and records the time. With rotation flag "0", or with both queues empty, showNative passes
 * to the next position in AdManager's native order.
 */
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

public class NativeAdManager {
    private static NativeAdManager instance = null;
    /**
     * Overwritten by each load call, so it refers only to the controller of the most recently
     * created view.
     */
    private VideoController videoController;
    /**
     * The ad view most recently placed on screen by showNative.
     */
    private NativeExpressAdView nativeAdView;
    /**
     * Both lists are public and are replaced by filtered copies in onAdLoaded; read the field
     * rather than a captured reference.
     */
    public List<NativeExpressAdItem> ctrNativeAds = new ArrayList<>();
    public List<NativeExpressAdItem> ecpmNativeAds = new ArrayList<>();

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }

        return instance;
    }

    public void loadCtrNative(Context context) {
        // A request is made only when a ctr unit id is set and the queue is below its limit. The
        // queue only grows in onAdLoaded, so loads still in flight are not counted.
        if (!TextUtils.isEmpty(AdConfig.getCtrNativeId(context)) && ctrNativeAds.size() < Integer.valueOf(AdConfig.getCtrNativeLimit())) {
            Log.d("ad_native_adx", "开始加载adx 点击率高的原生,size: " + ctrNativeAds.size());

            // Each load creates its own view, so every queued item keeps a distinct view.
            NativeExpressAdView adView = new NativeExpressAdView(context);

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int padding = 10;
            // widthPixels goes through AppUtil.px2dp, then 10 is taken off each side. The result
            // is clamped to 280..1200. For example, 360 gives 340.
            int adWidth = AppUtil.px2dp(context, outMetrics.widthPixels, 0) - padding * 2;
            final int MIN_AD_WIDTH = 280;
            final int MAX_AD_WIDTH = 1200;
            // The width is clamped to the range 280 to 1200; for example, 200 becomes 280 and 1500
            // becomes 1200.
            if (adWidth < MIN_AD_WIDTH) {
                adWidth = MIN_AD_WIDTH;
            } else if (adWidth > MAX_AD_WIDTH) {
                adWidth = MAX_AD_WIDTH;
            }
            // The height follows a 159:320 ratio of the width, using integer division, minus 20.
            // For a width of 340: 340 * 159 = 54060, divided by 320 gives 168, minus 20 gives 148.
            // For 1200, the result is 596 - 20 = 576.
            int scaledHeight = adWidth * 159 / 320 - padding * 2;
            int adHeight = 250;
            final int MAX_AD_HEIGHT = 1200;
            // A scaled height under 250 keeps the starting value of 250, so widths up to 543 give
            // 250. From a width of 544 the scaled height is used, since 544 * 159 / 320 - 20 =
            // 250.
            if (scaledHeight < adHeight) {
                adHeight = adHeight;
            } else if (scaledHeight > MAX_AD_HEIGHT) {
                adHeight = MAX_AD_HEIGHT;
            } else {
                adHeight = scaledHeight;
            }

            AdSize adSize = new AdSize(adWidth, adHeight);
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdUnitId(AdConfig.getCtrNativeId(context));
            adView.setAdSize(adSize);
            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);
            videoController = adView.getVideoController();
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            // Of these callbacks, only onAdLoaded changes state, by queueing the ad;
            // onAdFailedToLoad logs the error code.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.d("ad_native_adx", "adx 点击率高的原生加载失败： " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    NativeExpressAdItem item = new NativeExpressAdItem();
                    item.setAd(adView);
                    item.setLoaded(false);
                    item.setTime(System.currentTimeMillis());
                    // Here the item is appended first and the queue is pruned afterwards. A
                    // just-stamped, unshown item passes both filters, so it is kept, and the
                    // logged size includes it.
                    ctrNativeAds.add(item);
                    ctrNativeAds = AdCacheFilter.filterRecentNative(ctrNativeAds);
                    ctrNativeAds = AdCacheFilter.filterUnshownNative(ctrNativeAds);
                    Log.d("ad_native_adx", "adx 点击率高的原生加载成功,size: " + ctrNativeAds.size());
                }
            });

            adView.loadAd(request);
        }
    }

    /**
     * index is this manager's position in the comma-separated order from
     * AdConfig.getNativeAdOrder. A null layout returns before anything else, including the
     * hand-off to the next position.
     */
    public void showNative(Context context, RelativeLayout main, int index) {
        if (main == null) {
            return;
        }
        // With rotation flag "0", nothing is shown here, and the next position in the order is
        // tried while index < length - 1.
        if ("0".equals(AdConfig.getRotationFlag(context))) {
            int length = AdConfig.getNativeAdOrder(context).split(",").length;
            if (index < (length - 1)) {
                AdManager.getInstance().showNativeAt(context, main, index + 1);
            }
        } else {
            // Hidden until an ad is attached below.
            main.setVisibility(View.GONE);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with main as parent only for layout params, not attached to it; the
            // container is added to main only after an ad view is placed inside.
            FrameLayout adContainer = (FrameLayout) inflater.inflate(ResourceIds.Layout.adx_native_view, main, false);

            if (ecpmNativeAds != null && ecpmNativeAds.size() > 0 && ecpmNativeAds.get(0) != null) {
                main.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                nativeAdView = ecpmNativeAds.get(0).getAd();
                // The view may still sit in a container from an earlier show, and a view with a
                // parent cannot be added again, so that parent is cleared first.
                ViewGroup adParent = (ViewGroup) nativeAdView.getParent();
                if (adParent != null) {
                    adParent.removeAllViews();
                }
                adContainer.addView(nativeAdView);
                // This replaces the listener set at load time, so the load-time onAdLoaded handler
                // is no longer attached to this view.
                nativeAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });

                // main is cleared before the container is added, so afterwards main holds only
                // this container.
                main.removeAllViews();
                main.addView(adContainer);
                // The item is flagged as shown and then removed from the head of the queue. The
                // display time goes to the native_ad preferences under show_native_ad_time.
                ecpmNativeAds.get(0).setLoaded(true);
                ecpmNativeAds.remove(0);
                SharedPreferences prefs = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
            } else if (ctrNativeAds != null && ctrNativeAds.size() > 0 && ctrNativeAds.get(0) != null) {
                main.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                nativeAdView = ctrNativeAds.get(0).getAd();
                ViewGroup adParent = (ViewGroup) nativeAdView.getParent();
                if (adParent != null) {
                    adParent.removeAllViews();
                }
                adContainer.addView(nativeAdView);
                nativeAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });

                main.removeAllViews();
                main.addView(adContainer);
                ctrNativeAds.get(0).setLoaded(true);
                ctrNativeAds.remove(0);
                SharedPreferences prefs = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
            } else {
                // Both queues are empty, so main stays hidden by this method and the next position
                // in the order is tried, if there is one.
                int length = AdConfig.getNativeAdOrder(context).split(",").length;
                if (index < (length - 1)) {
                    AdManager.getInstance().showNativeAt(context, main, index + 1);
                }
            }
        }
    }

    /**
     * Same sizing and setup as loadCtrNative, using the ecpm unit id, limit and queue.
     */
    public void loadEcpmNative(Context context) {
        if (!TextUtils.isEmpty(AdConfig.getEcpmNativeId(context)) && ecpmNativeAds.size() < Integer.valueOf(AdConfig.getEcpmNativeLimit())) {
            Log.d("ad_native_adx", "开始加载adx ecpm高的原生,size: " + ecpmNativeAds.size());

            NativeExpressAdView adView = new NativeExpressAdView(context);

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int padding = 10;
            int adWidth = AppUtil.px2dp(context, outMetrics.widthPixels, 0) - padding * 2;
            final int MIN_AD_WIDTH = 280;
            final int MAX_AD_WIDTH = 1200;
            if (adWidth < MIN_AD_WIDTH) {
                adWidth = MIN_AD_WIDTH;
            } else if (adWidth > MAX_AD_WIDTH) {
                adWidth = MAX_AD_WIDTH;
            }
            int scaledHeight = adWidth * 159 / 320 - padding * 2;
            int adHeight = 250;
            final int MAX_AD_HEIGHT = 1200;
            if (scaledHeight < adHeight) {
                adHeight = adHeight;
            } else if (scaledHeight > MAX_AD_HEIGHT) {
                adHeight = MAX_AD_HEIGHT;
            } else {
                adHeight = scaledHeight;
            }

            AdSize adSize = new AdSize(adWidth, adHeight);
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdUnitId(AdConfig.getEcpmNativeId(context));
            adView.setAdSize(adSize);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);
            videoController = adView.getVideoController();
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.d("ad_native_adx", "adx ecpm高的原生加载失败： " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    NativeExpressAdItem item = new NativeExpressAdItem();
                    item.setAd(adView);
                    item.setLoaded(false);
                    item.setTime(System.currentTimeMillis());
                    // Unlike the ctr queue, the new item goes to the front, so showNative takes
                    // the newest ecpm ad first; the pruning that follows keeps it.
                    ecpmNativeAds.add(0, item);
                    ecpmNativeAds = AdCacheFilter.filterRecentNative(ecpmNativeAds);
                    ecpmNativeAds = AdCacheFilter.filterUnshownNative(ecpmNativeAds);
                    Log.d("ad_native_adx", "adx ecpm高的原生加载成功,size: " + ecpmNativeAds.size());
                }
            });
            adView.loadAd(request);
        }
    }
}
