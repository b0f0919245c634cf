/*
 * Keeps two queues of interstitial ads, one per configured ad unit (ctr and ecpm), behind a lazily
 * created shared instance. Each load method requests an ad only when its unit id is set and its
 * queue is below its limit. On a successful load, it prunes the queue with AdCacheFilter and
 * appends an item stamped with the current time. When the rotation flag is "0", showInterstitial
 * defers straight to the next slot in AdManager's order. Otherwise it prunes both queues and shows
 * the head of the ecpm queue, falling back to the ctr queue and then to the next order slot.
 */
package com.lib.messenger.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.idc.admodel.InterstitialAdItem;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManager {
    private static InterstitialAdManager instance = null;
    /**
     * Both lists are public and are replaced with filtered copies on each load and in
     * refreshLists, so read the field rather than a captured list.
     */
    public List<InterstitialAdItem> ctrInterstitials = new ArrayList<>();
    public List<InterstitialAdItem> ecpmInterstitials = new ArrayList<>();

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    // Drops expired and already shown ads from both caches.
    private void refreshLists() {
        // Each queue is pruned by time first, then by the shown flag; since both filters only
        // remove items, the order does not change the result.
        ecpmInterstitials = AdCacheFilter.filterRecentInterstitials(ecpmInterstitials);
        ecpmInterstitials = AdCacheFilter.filterUnshownInterstitials(ecpmInterstitials);
        ctrInterstitials = AdCacheFilter.filterRecentInterstitials(ctrInterstitials);
        ctrInterstitials = AdCacheFilter.filterUnshownInterstitials(ctrInterstitials);
    }

    public void loadCtrInterstitial(Context context) {
        if (!TextUtils.isEmpty(AdConfig.getCtrInterstitialId(context))) {
            // Only completed loads count toward the limit, because items are added in onAdLoaded.
            if (ctrInterstitials.size() < Integer.valueOf(AdConfig.getCtrInterstitialLimit())) {
                Log.d("ad_in_adx", "开始加载adx 点击率高的插屏,size: " + ctrInterstitials.size());
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                final AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdUnitId(AdConfig.getCtrInterstitialId(context));

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Items are queued only when the ad reports isLoaded. A failed load only
                        // logs the error code, so the queue stays as it was.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            InterstitialAdItem item = new InterstitialAdItem();
                            item.setTime(System.currentTimeMillis());
                            item.setLoaded(false);
                            item.setAd(interstitialAd);
                            // Pruning happens before the append, so the size logged just after
                            // counts the remaining valid ads plus the new one.
                            ctrInterstitials = AdCacheFilter.filterRecentInterstitials(ctrInterstitials);
                            ctrInterstitials = AdCacheFilter.filterUnshownInterstitials(ctrInterstitials);
                            ctrInterstitials.add(item);
                            Log.d("ad_in_adx", "adx 点击率高的插屏加载成功,size: " + ctrInterstitials.size());
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.d("ad_in_adx", "adx 点击率高的插屏加载失败： " + i);
                    }
                });
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * index is this manager's position in the comma-separated order from
     * AdConfig.getInterstitialAdOrder, and the next position is tried only while index is below
     * length - 1. For example, with three entries in the order, index 0 passes on to 1, index 1
     * passes on to 2, and index 2 ends the chain with nothing shown.
     */
    public void showInterstitial(Context context, int index) {
        // With rotation flag "0", this manager shows nothing and goes straight to the next slot.
        if ("0".equals(AdConfig.getRotationFlag(context))) {
            int length = AdConfig.getInterstitialAdOrder(context).split(",").length;
            if (index < (length - 1)) {
                AdManager.getInstance().showInterstitialAt(context, index + 1);
            }
        } else {
            // Pruning first makes the head of each queue a recent, unshown ad before it is shown.
            refreshLists();
            if (ecpmInterstitials != null && ecpmInterstitials.size() > 0 && ecpmInterstitials.get(0) != null) {
                // show is called before the item is flagged and dequeued. The display time goes to
                // the interstitialAd preferences under show_time.
                ecpmInterstitials.get(0).getAd().show();
                ecpmInterstitials.get(0).setLoaded(true);
                ecpmInterstitials.remove(0);
                SharedPreferences prefs = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("show_time", System.currentTimeMillis());
                editor.apply();
            } else if (ctrInterstitials != null && ctrInterstitials.size() > 0 && ctrInterstitials.get(0) != null) {
                ctrInterstitials.get(0).getAd().show();
                ctrInterstitials.get(0).setLoaded(true);
                ctrInterstitials.remove(0);
                SharedPreferences prefs = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("show_time", System.currentTimeMillis());
                editor.apply();
            } else {
                // Neither queue has an ad, so the request passes to the next position in the
                // order, if there is one.
                int length = AdConfig.getInterstitialAdOrder(context).split(",").length;
                if (index < (length - 1)) {
                    AdManager.getInstance().showInterstitialAt(context, index + 1);
                }
            }
        }
    }

    /**
     * Mirrors loadCtrInterstitial, using the ecpm unit id, limit and queue.
     */
    public void loadEcpmInterstitial(Context context) {
        if (!TextUtils.isEmpty(AdConfig.getEcpmInterstitialId(context))) {
            if (ecpmInterstitials.size() < Integer.valueOf(AdConfig.getEcpmInterstitialLimit())) {
                Log.d("ad_in_adx", "开始加载adx ecpm高的插屏,size: " + ecpmInterstitials.size());
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                final AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdUnitId(AdConfig.getEcpmInterstitialId(context));

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            InterstitialAdItem item = new InterstitialAdItem();
                            item.setTime(System.currentTimeMillis());
                            item.setLoaded(false);
                            item.setAd(interstitialAd);
                            ecpmInterstitials = AdCacheFilter.filterRecentInterstitials(ecpmInterstitials);
                            ecpmInterstitials = AdCacheFilter.filterUnshownInterstitials(ecpmInterstitials);
                            ecpmInterstitials.add(item);
                            Log.d("ad_in_adx", "adx ecpm高的插屏加载成功,size: " + ecpmInterstitials.size());
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.d("ad_in_adx", "adx ecpm高的插屏加载失败： " + i);
                    }
                });
                interstitialAd.loadAd(adRequest);
            }
        }
    }
}
