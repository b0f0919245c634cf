/*
 * Keeps two caches of preloaded Facebook interstitial ads, one filled from the ecpm placement and
 * one from the match placement, and shows the oldest cached ad on request. Each load method
 * creates an InterstitialAd. Its onAdLoaded callback prunes the matching cache and appends an item
 * stamped with the load time. showInterstitial prunes both caches, tries the ecpm cache first,
 * then the match cache, and otherwise passes the request to the next slot of the configured
 * interstitial order. A match show starts an ecpm load, an empty pair of caches starts a match
 * load, and every show stores its time in shared preferences.
 */
package com.lib.messenger.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.idc.admodel.FbInterstitialItem;
import com.lib.messenger.idc.ads.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManager2 {

    private static InterstitialAdManager2 instance = null;

    /**
     * Caches of unshown ads in load order, with index 0 shown first. The filter methods replace
     * these lists with new ones, so a reference taken earlier can go stale.
     */
    public List<FbInterstitialItem> matchAds = new ArrayList<>();
    public List<FbInterstitialItem> ecpmAds = new ArrayList<>();
    /**
     * Creates the instance lazily, checking again inside a class lock so that concurrent first
     * calls build only one. Any exception is printed, and the current value, null if construction
     * failed, is returned.
     */
    public static InterstitialAdManager2 getInstance() {
        try {
            if (instance == null) {
                synchronized (InterstitialAdManager2.class) {
                    if (instance == null) {
                        instance = new InterstitialAdManager2();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Returns a new list of items loaded within the last 30 minutes (1,800,000 ms). An item loaded
     * 31 minutes ago is dropped and destroyed. Null or empty input is returned as is.
     */
    public static List<FbInterstitialItem> filterExpired(List<FbInterstitialItem> items) {
        if (items == null || items.size() <= 0) {
            return items;
        }
        List<FbInterstitialItem> res = new ArrayList<>();
        for (FbInterstitialItem item : items) {
            // Math.abs makes a load time in the future count by its distance too, so an item
            // stamped 31 minutes ahead is also dropped. Dropped ads are destroyed because they
            // leave the cache for good.
            if (Math.abs(System.currentTimeMillis() - item.getTime()) > (30 * 60 * 1000)) {
                item.getAd().destroy();
                continue;
            } else {
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Keeps only items whose loaded flag is false. showInterstitial sets that flag to true on the
     * item it shows, so here it marks an ad already displayed. Dropped items are not destroyed,
     * and null or empty input is returned unchanged.
     */
    public static List<FbInterstitialItem> filterUnused(List<FbInterstitialItem> items) {
        if (items == null || items.size() <= 0) {
            return items;
        }
        List<FbInterstitialItem> res = new ArrayList<>();
        for (FbInterstitialItem item : items) {
            if (item.isLoaded()) continue;
            else {
                res.add(item);
            }
        }
        return res;
    }


    /**
     * Prunes both caches before a show. Expired items are destroyed first and shown items are then
     * dropped, which leaves only fresh, unshown ads at the heads.
     */
    private void  refreshAds(){
        ecpmAds = filterExpired(ecpmAds);
        ecpmAds = filterUnused(ecpmAds);
        matchAds = filterExpired(matchAds);
        matchAds = filterUnused(matchAds);
    }

    /**
     * Requests one ecpm ad unless AppUtil.hasMessengerApp returns false, the placement id is
     * empty, or the cache already holds the configured limit; with a limit of 2 and two cached
     * ads, nothing is requested. A limit that Integer.valueOf cannot parse throws, and the catch
     * below ends the call silently.
     */
    public void loadEcpmInterstitial(final Context mContext){

        try {
            Log.d("face_book_interstitial","aaaaaaaaaa");
            if (!AppUtil.hasMessengerApp(mContext,0)) {
                return;
            }
            Log.d("face_book_interstitial","bbbbbbbb");
            if(TextUtils.isEmpty(AdConfig.getInterstitialEcpmId(mContext))){
                return;
            }

            Log.d("face_book_interstitial","cccccccc");

            if(ecpmAds.size()>=Integer.valueOf(AdConfig.getInterstitialEcpmLimit())){
                return;
            }

            Log.d("face_book_interstitial",ecpmAds.size()+":::::::::"+Integer.valueOf(AdConfig.getInterstitialEcpmLimit()));

            final InterstitialAd interstitialAd = new InterstitialAd(mContext, AdConfig.getInterstitialEcpmId(mContext));
            // Set a listener to get notified on changes or when the user interact with the ad.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback: the shown ad is done with
                    ad.destroy();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.d("face_book_interstitial","error"+adError.getErrorMessage());
                    // A failed ad never reaches the cache, so it is destroyed here.
                    ad.destroy();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("face_book_interstitial", "FaceBook Interstitial Ad Ecpm load success");

                    if(interstitialAd != null){
                        FbInterstitialItem bean = new FbInterstitialItem();
                        bean.setTime(System.currentTimeMillis());
                        bean.setLoaded(false);
                        bean.setAd(interstitialAd);
                        // Pruning before the append means the new item joins only unshown,
                        // unexpired ads. The item holds the captured interstitialAd and the
                        // current time, which filterExpired later measures from.
                        ecpmAds = filterUnused(ecpmAds);
                        ecpmAds = filterExpired(ecpmAds);
                        ecpmAds.add(bean);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            // Loading is asynchronous: the method returns before the cache changes, and onAdLoaded
            // or onError runs later.
            interstitialAd.loadAd();
        }catch (Exception e){}
    }

    /**
     * Shows one cached interstitial for slot currentInterstitialPosition of the comma-separated
     * interstitial order; title is not read here.
     */
    public void showInterstitial(final Context mContext,final int currentInterstitialPosition,final String title) {

        if(!AppUtil.hasMessengerApp(mContext,0)){
            // With order "a,b,c" the last index is 2. Position 2 ends here, and position 1 moves
            // on to showInterstitialAt with 2.
            if( currentInterstitialPosition >= AdConfig.getInterstitialAdOrder(mContext).split(",").length-1){
                return;
            }
            AdManager.getInstance().showInterstitialAt(mContext,currentInterstitialPosition+1);
            return;
        }

        // "0" means Facebook ads are switched off
        if("0".equals(AdConfig.getFacebookSwitch(mContext))){
            if( currentInterstitialPosition >= AdConfig.getInterstitialAdOrder(mContext).split(",").length-1){
                return;
            }
            AdManager.getInstance().showInterstitialAt(mContext,currentInterstitialPosition+1);
            return;
        }

        // Pruning first ensures that the head items read below are neither expired nor already
        // shown.
        refreshAds();

        // The ecpm cache always wins when both caches hold ads. If the head item or its ad is
        // null, nothing is shown and the list is left as it is.
        if(ecpmAds!=null && ecpmAds.size()>0){
            FbInterstitialItem bean = ecpmAds.get(0);
            if(bean!=null && bean.getAd()!=null){
                bean.getAd().show();
                // The item is flagged as shown and taken off the head, so the next call shows the
                // following ad.
                bean.setLoaded(true);
                ecpmAds.remove(0);
                Log.d("face_book_interstitial", "Face Book Interstitial Ad Show Ecpm");

                // Stores the show time under show_time in the interstitialAd preferences file;
                // apply writes it asynchronously.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_time", System.currentTimeMillis());
                editor.apply();
            }
        }else if(matchAds!=null && matchAds.size()>0){
            FbInterstitialItem bean = matchAds.get(0);
            if(bean!=null && bean.getAd()!=null){
                bean.getAd().show();
                bean.setLoaded(true);
                matchAds.remove(0);
                Log.d("face_book_interstitial", "Face Book Interstitial Ad Show Match");

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_time", System.currentTimeMillis());
                editor.apply();
            }
            // The match cache is only reached when the ecpm cache is empty, so an ecpm load is
            // requested here, subject to its own guards.
            loadEcpmInterstitial(mContext);
        }else{
            // Neither cache has an ad, so the request moves to the next slot unless this is the
            // last one. A match load is started so that later calls have something to show.
            if( currentInterstitialPosition < AdConfig.getInterstitialAdOrder(mContext).split(",").length-1){
                AdManager.getInstance().showInterstitialAt(mContext,currentInterstitialPosition+1);
            }
            loadMatchInterstitial(mContext);
        }
    }

    /**
     * Same flow as loadEcpmInterstitial, applied to the match placement and matchAds. The three
     * guards are folded into one condition, and errors are not logged.
     */
    public void loadMatchInterstitial(final Context mContext){
        try {
            if(!AppUtil.hasMessengerApp(mContext, 0) || TextUtils.isEmpty(AdConfig.getInterstitialMatchId(mContext))
                    || matchAds.size()>= Integer.valueOf(AdConfig.getInterstitialMatchLimit())){
                return;
            }

            final InterstitialAd interstitialAd = new InterstitialAd(mContext, AdConfig.getInterstitialMatchId(mContext));
            // Set a listener to get notified on changes or when the user interact with the ad.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback: the shown ad is done with
                    ad.destroy();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    ad.destroy();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("face_book_interstitial", "FaceBook Interstitial Ad Match load success");
                    if(interstitialAd != null){
                        FbInterstitialItem bean = new FbInterstitialItem();
                        bean.setTime(System.currentTimeMillis());
                        bean.setLoaded(false);
                        bean.setAd(interstitialAd);

                        matchAds = filterUnused(matchAds);
                        matchAds = filterExpired(matchAds);
                        matchAds.add(bean);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            interstitialAd.loadAd();
        }catch (Exception e){}
    }
}
