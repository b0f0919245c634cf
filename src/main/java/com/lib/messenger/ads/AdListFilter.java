/*
 * Counts and filters FbNativeAdItem lists by the two rules used for the other ad types: loaded
 * within 30 minutes of now, and not yet flagged as shown. The counting methods iterate the list
 * directly, so they need a non-null list. The filter methods return a new list, or the input
 * itself when it is null or empty.
 */
package com.lib.messenger.ads;

import com.lib.messenger.idc.admodel.FbNativeAdItem;

import java.util.ArrayList;
import java.util.List;

public class AdListFilter {

    // Counts items loaded within the last 30 minutes.
    public static int countRecent(List<FbNativeAdItem> cache) {
        int count = 0;
        long now = System.currentTimeMillis();
        for (FbNativeAdItem item : cache) {
            // The test here is strict <, so an item exactly 1,800,000 ms old is not counted,
            // whereas filterRecent below keeps it.
            if (Math.abs(now - item.getTime()) < 30 * 60 * 1000) {
                count++;
            }
        }
        return count;
    }

    public static int countRecentUnshown(List<FbNativeAdItem> cache) {
        int count = 0;
        for (FbNativeAdItem item : cache) {
            // Both conditions must hold. isLoaded is tested first, so the clock is only read for
            // unshown items.
            if (!item.isLoaded() && Math.abs(System.currentTimeMillis() - item.getTime()) < 30 * 60 * 1000) {
                count++;
            }
        }
        return count;
    }

    public static List<FbNativeAdItem> filterRecent(List<FbNativeAdItem> cache) {
        if (cache != null && cache.size() > 0) {
            List<FbNativeAdItem> items = new ArrayList<>();
            for (FbNativeAdItem item : cache) {
                if (Math.abs(System.currentTimeMillis() - item.getTime()) <= 30 * 60 * 1000) {
                    items.add(item);
                }
            }
            return items;
        } else {
            return cache;
        }
    }

    public static List<FbNativeAdItem> filterUnshown(List<FbNativeAdItem> cache) {
        if (cache != null && cache.size() > 0) {
            List<FbNativeAdItem> items = new ArrayList<>();
            for (FbNativeAdItem item : cache) {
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
