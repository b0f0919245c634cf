/*
 * Holds two banner queues, one filled from the fresh ad unit and one from the backup unit, behind
 * a lazily created shared instance. Loading creates an AdView, and only when it reports onAdLoaded
 * does the listener prune the matching queue with AdCacheFilter and append a new item stamped with
 * the current time. showBanner takes the head of the fresh queue, or else the head of the backup
 * queue, moves its view into the given layout, marks it shown and records the time in preferences.
 * When both queues are empty, showBanner starts a fresh load instead and shows nothing on that
 * call.
 */
package com.lib.messenger.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.idc.admodel.AdViewItem;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BannerAdManager instance = null;
    private AdView bannerView;
    /**
     * Both lists are public and are replaced by a new list on each successful load, because
     * AdCacheFilter returns copies; read the field each time rather than keeping a reference to
     * the list.
     */
    public List<AdViewItem> freshBanners = new ArrayList<>();
    public List<AdViewItem> backupBanners = new ArrayList<>();

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void showBanner(Context context, RelativeLayout main) {
        if (main == null) {
            return;
        }
        // The layout starts hidden and becomes visible only when a queued banner is attached to
        // it.
        main.setVisibility(View.GONE);
        main.setGravity(Gravity.CENTER_HORIZONTAL);

        if (freshBanners != null && freshBanners.size() > 0) {
            main.setVisibility(View.VISIBLE);
            bannerView = freshBanners.get(0).getAd();
            // A view can have only one parent, so any container from an earlier show is cleared
            // completely before the banner is added here; without this, addView would throw.
            ViewGroup adParent = (ViewGroup) bannerView.getParent();
            if (adParent != null) {
                adParent.removeAllViews();
            }
            main.removeAllViews();
            main.addView(bannerView);
            // The item is flagged as shown, then removed from the head of the queue. The stored
            // show_banner_ad_time is the moment of display.
            freshBanners.get(0).setLoaded(true);
            freshBanners.remove(0);
            SharedPreferences.Editor editor = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE).edit();
            editor.putLong("show_banner_ad_time", System.currentTimeMillis());
            editor.apply();

        } else if (backupBanners != null && backupBanners.size() > 0) {
            main.setVisibility(View.VISIBLE);
            bannerView = backupBanners.get(0).getAd();
            ViewGroup adParent = (ViewGroup) bannerView.getParent();
            if (adParent != null) {
                adParent.removeAllViews();
            }
            main.removeAllViews();
            main.addView(bannerView);
            backupBanners.get(0).setLoaded(true);
            backupBanners.remove(0);
            SharedPreferences.Editor editor = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE).edit();
            editor.putLong("show_banner_ad_time", System.currentTimeMillis());
            editor.apply();

        } else {
            // With both queues empty, nothing appears on this call; the load only fills
            // freshBanners for a later showBanner.
            loadBanner(context);
        }
    }

    public void loadBanner(final Context context) {
        // A request is made only when a fresh ad unit id is set and the queue is under its limit.
        // The queue grows only in onAdLoaded, so requests still in flight do not count toward the
        // limit.
        if (!TextUtils.isEmpty(AdConfig.getBannerFreshId(context)) && freshBanners.size() < Integer.valueOf(AdConfig.getBannerFreshLimit())) {
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdConfig.getBannerFreshId(context));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Expired and shown items are pruned before the new one is appended, so the
                    // new ad sits at the end and is shown after older valid ones.
                    freshBanners = AdCacheFilter.filterRecentBanners(freshBanners);
                    freshBanners = AdCacheFilter.filterUnshownBanners(freshBanners);
                    AdViewItem item = new AdViewItem();
                    item.setAd(adView);
                    item.setLoaded(false);
                    item.setTime(System.currentTimeMillis());
                    freshBanners.add(item);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    public void loadBackupBanner(final Context context) {
        // Same as loadBanner, but for the backup unit id, limit and queue; showBanner does not
        // call this method.
        if (!TextUtils.isEmpty(AdConfig.getBannerBackupId(context)) && backupBanners.size() < Integer.valueOf(AdConfig.getBannerBackupLimit())) {
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdConfig.getBannerBackupId(context));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    backupBanners = AdCacheFilter.filterRecentBanners(backupBanners);
                    backupBanners = AdCacheFilter.filterUnshownBanners(backupBanners);
                    AdViewItem item = new AdViewItem();
                    item.setAd(adView);
                    item.setLoaded(false);
                    item.setTime(System.currentTimeMillis());
                    backupBanners.add(item);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
}
