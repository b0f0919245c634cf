/*
 * Static filters that prune cached ad lists of three item types, either to entries whose stored
 * time lies within 30 minutes of the current clock, or to entries whose isLoaded flag is still
 * false. Each filter builds and returns a new ArrayList and leaves the input untouched, so callers
 * reassign their field with the result. The managers chain a recency filter and then an unshown
 * filter around each newly loaded ad. A null or empty input is returned as the same reference
 * rather than as a new list.
 */
package com.lib.messenger.ads;

import com.lib.messenger.idc.admodel.AdViewItem;
import com.lib.messenger.idc.admodel.InterstitialAdItem;
import com.lib.messenger.idc.admodel.NativeExpressAdItem;

import java.util.ArrayList;
import java.util.List;

public class AdCacheFilter {

    // Keeps only ads loaded within the last 30 minutes.
    public static List<AdViewItem> filterRecentBanners(List<AdViewItem> cache) {
        // Null or empty input skips the loop and comes back as the very same reference.
        if (cache != null && cache.size() > 0) {
            List<AdViewItem> items = new ArrayList<>();
            for (AdViewItem item : cache) {
                if (Math.abs(System.currentTimeMillis() - item.getTime()) <= 30 * 60 * 1000) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return cache;
        }
    }

    /**
     * Keeps items whose isLoaded flag is false; the managers set that flag to true when they put
     * an ad on screen, so this drops ads already shown.
     */
    public static List<AdViewItem> filterUnshownBanners(List<AdViewItem> cache) {
        if (cache != null && cache.size() > 0) {
            List<AdViewItem> items = new ArrayList<>();
            for (AdViewItem item : cache) {
                if (!item.isLoaded()) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return cache;
        }
    }

    /**
     * Same two-sided 30-minute window as filterRecentBanners, for native express items.
     */
    public static List<NativeExpressAdItem> filterRecentNative(List<NativeExpressAdItem> cache) {
        if (cache != null && cache.size() > 0) {
            List<NativeExpressAdItem> items = new ArrayList<>();
            for (NativeExpressAdItem item : cache) {
                if (Math.abs(System.currentTimeMillis() - item.getTime()) <= 30 * 60 * 1000) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return cache;
        }
    }

    /**
     * Same rule as filterUnshownBanners, for native express items.
     */
    public static List<NativeExpressAdItem> filterUnshownNative(List<NativeExpressAdItem> cache) {
        if (cache != null && cache.size() > 0) {
            List<NativeExpressAdItem> items = new ArrayList<>();
            for (NativeExpressAdItem item : cache) {
                if (!item.isLoaded()) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return cache;
        }
    }

    /**
     * Same two-sided 30-minute window as filterRecentBanners, for interstitial items.
     */
    public static List<InterstitialAdItem> filterRecentInterstitials(List<InterstitialAdItem> cache) {
        if (cache != null && cache.size() > 0) {
            List<InterstitialAdItem> items = new ArrayList<>();
            for (InterstitialAdItem item : cache) {
                if (Math.abs(System.currentTimeMillis() - item.getTime()) <= 30 * 60 * 1000) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return cache;
        }
    }

    /**
     * Same rule as filterUnshownBanners, for interstitial items.
     */
    public static List<InterstitialAdItem> filterUnshownInterstitials(List<InterstitialAdItem> cache) {
        if (cache != null && cache.size() > 0) {
            List<InterstitialAdItem> items = new ArrayList<>();
            for (InterstitialAdItem item : cache) {
                if (!item.isLoaded()) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return cache;
        }
    }
}
