/*
 * Keeps two caches of preloaded Facebook native ads, ecpm and match, and renders the oldest cached
 * ad into a caller's RelativeLayout. Preload methods request up to two ads through
 * NativeAdsManager after cache-size checks and time-based throttles, and their callbacks prune the
 * cache and append each loaded ad. The show methods inflate a layout, prefer the ecpm cache, bind
 * the ad's text, icon and AdChoices view, register click targets and drop the shown item. When
 * they cannot show, they fall back to a banner or to the next slot in the native order.
 */
package com.lib.messenger.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.idc.admodel.FbNativeAdItem;
import com.lib.messenger.idc.ads.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdManager2 {

    private static NativeAdManager2 instance = null;

    /**
     * Caches in load order, with index 0 shown first. onAdsLoaded replaces each list with what
     * AdListFilter returns, so the list type after a load is whatever those calls produce.
     */
    public List<FbNativeAdItem> matchAds = new CopyOnWriteArrayList<>();
    public List<FbNativeAdItem> ecpmAds = new CopyOnWriteArrayList<>();
    /**
     * Creates the shared instance on first call; no lock is taken.
     */
    public static NativeAdManager2 getInstance() {

        if (instance == null) {
            instance = new NativeAdManager2();
        }
        return instance;
    }

    /**
     * References into the most recently inflated ad layout, overwritten on every show call.
     * mediaView and socialContextView are set only by showNativeAdAt.
     */
    private LinearLayout adContainer;
    private TextView titleView;
    private ImageView iconView;
    private MediaView mediaView;
    private TextView socialContextView;
    private TextView bodyView;
    private Button ctaButton;




    /**
     * matchCacheLimit bounds the count from AdListFilter.countRecent. Both times start at 0, so
     * their throttles pass from the start: now minus 0 is far beyond one hour.
     */
    private int matchCacheLimit = 5;
    private long matchNoFillTime = 0;
    private long matchBlockTime = 0;
    /**
     * Static, so it is shared by the class rather than the instance. It is null until the first
     * successful match load and is set only in onAdsLoaded, so an error does not start the
     * one-minute wait.
     */
    private static Long lastMatchLoadTime;
    /**
     * Requests a batch of match ads only when every guard passes: hasMessengerApp is true, the
     * placement id is non-empty, the cache is below the configured limit, countRecent is under
     * matchCacheLimit, and countRecentUnshown is at most 5. Any exception, including a limit that
     * Integer.valueOf cannot parse, ends the call silently.
     */
    public void preloadMatchAds(final Context mContext){

        try {
        if (!AppUtil.hasMessengerApp(mContext, 0) ||
                TextUtils.isEmpty(AdConfig.getNativeMatchId(mContext)) ||
                matchAds.size() >= Integer.valueOf(AdConfig.getNativeMatchLimit()) ||
                AdListFilter.countRecent(matchAds) >= matchCacheLimit ||
                AdListFilter.countRecentUnshown(matchAds) > 5) {
            return;
        }

        long now = System.currentTimeMillis();

        if (lastMatchLoadTime != null) {

            // Allows at most one request per minute after a success. If the last load was 30,000
            // ms ago, 30,000 <= 60,000 and the call returns; at 61,000 ms it goes on. Math.abs
            // also blocks the call when the clock has moved back by under a minute.
            if (Math.abs(now - lastMatchLoadTime) <= 1 * 60 * 1000) return;

        }
        // A load-too-frequently error (1002) sets matchBlockTime, which stops requests for one
        // hour (3,600,000 ms).
        if (Math.abs(now - matchBlockTime) <= 1 * 60 * 60 * 1000) return;
        // A no-fill error (1001) sets matchNoFillTime, which stops requests for ten minutes
        // (600,000 ms).
        if (Math.abs(now - matchNoFillTime) <= 10 * 60 * 1000) return;
        Log.v("fb_native_match","in");
        // The third argument asks NativeAdsManager for up to two ads in a single request.
        NativeAdsManager nativeAdsManager = new NativeAdsManager(mContext, AdConfig.getNativeMatchId(mContext), 2);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError adError) {
                Log.v("fb_native_match","error"+adError.getErrorMessage());
                // Only these two error codes set a throttle. Any other error leaves every time
                // unchanged, so the next call may request again at once.
                if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                    matchBlockTime = System.currentTimeMillis();
                }
                if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                    matchNoFillTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onAdsLoaded() {
                // Pruning comes before the append, so new items join only what the two filters
                // keep.
                matchAds = AdListFilter.filterRecent(matchAds);
                matchAds = AdListFilter.filterUnshown(matchAds);
                // Each unique ad is pulled once with nextNativeAd. Ads not reported as loaded are
                // skipped, so fewer than count items may be added.
                int count = nativeAdsManager.getUniqueNativeAdCount();
                for (int i = 0; i < count; i++) {
                    NativeAd ad = nativeAdsManager.nextNativeAd();
                    if (ad != null && ad.isAdLoaded()) {
                        FbNativeAdItem trackingNativeAd = new FbNativeAdItem();
                        trackingNativeAd.setAd(ad);
                        trackingNativeAd.setTime(System.currentTimeMillis());
                        trackingNativeAd.setLoaded(false);
                        matchAds.add(trackingNativeAd);
                    }
                }
                Log.v("fb_native_match","success");
                lastMatchLoadTime = System.currentTimeMillis();
                }
        });

        // The request runs asynchronously; results reach the cache later through the listener
        // above.
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }catch (Exception e){}
    }


    /**
     * Shows one cached native ad in the small layout. It shows a banner instead when
     * hasMessengerApp is false or the Facebook switch is "0".
     */
    public void showNativeAd(final Context mContext, RelativeLayout layout) {
        if (layout == null) {
            return;
        }
        if(!AppUtil.hasMessengerApp(mContext,0)){
            BannerAdManager.getInstance().showBanner(mContext,layout);
            return;
        }
        // "0" means Facebook ads are switched off
        if("0".equals(AdConfig.getFacebookSwitch(mContext))){
            BannerAdManager.getInstance().showBanner(mContext,layout);
            return;
        }
        // The inflated container replaces every child of layout. The layout stays GONE until an
        // item with a non-null ad is found; if the head item's ad is null, the layout stays hidden
        // and the item stays cached.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        adContainer = (LinearLayout) inflater.inflate(ResourceIds.Layout.layout_small_facebook, layout, false);
        layout.removeAllViews();
        layout.addView(adContainer);
        iconView = adContainer.findViewById(ResourceIds.Id.native_ad_icon);
        titleView = adContainer.findViewById(ResourceIds.Id.native_ad_title);
        bodyView = adContainer.findViewById(ResourceIds.Id.native_ad_body);
        ctaButton = adContainer.findViewById(ResourceIds.Id.native_ad_call_to_action);
        layout.setVisibility(View.GONE);
        // The ecpm cache always takes precedence; the match cache is used only when ecpm is empty.
        if(ecpmAds!=null && ecpmAds.size()>0){
            FbNativeAdItem trackingNativeAd = ecpmAds.get(0);
            if(trackingNativeAd.getAd()!=null) {
                layout.setVisibility(View.VISIBLE);
                // unregisterView detaches the ad from any view it was bound to before, so
                // registerViewForInteraction below can bind it to this layout.
                trackingNativeAd.getAd().unregisterView();
                trackingNativeAd.setLoaded(true);
                titleView.setText(trackingNativeAd.getAd().getAdTitle());
                bodyView.setText(trackingNativeAd.getAd().getAdBody());
                ctaButton.setText(trackingNativeAd.getAd().getAdCallToAction());

                // Download and display the icon image.
                NativeAd.downloadAndDisplayImage(trackingNativeAd.getAd().getAdIcon(), iconView);

                AdChoicesView adChoicesView = new AdChoicesView(mContext, trackingNativeAd.getAd(), true);
                LinearLayout adChoicesContainer = adContainer.findViewById(ResourceIds.Id.ad_choices_container);
                adChoicesContainer.addView(adChoicesView);

                // Register the views that respond to clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(iconView);
                clickableViews.add(bodyView);
                clickableViews.add(ctaButton);

                // Clicks on the title, icon, body and button go to the ad. The item then leaves
                // the head of the cache, and the show time is stored under show_native_ad_time in
                // the native_ad preferences.
                trackingNativeAd.getAd().registerViewForInteraction(layout, clickableViews);
                ecpmAds.remove(0);
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
            }
        }else if(matchAds!=null && matchAds.size()>0){
            FbNativeAdItem trackingNativeAd = matchAds.get(0);
            if(trackingNativeAd.getAd()!=null){
                layout.setVisibility(View.VISIBLE);
                trackingNativeAd.getAd().unregisterView();
                trackingNativeAd.setLoaded(true);

                titleView.setText(trackingNativeAd.getAd().getAdTitle());
                bodyView.setText(trackingNativeAd.getAd().getAdBody());
                ctaButton.setText(trackingNativeAd.getAd().getAdCallToAction());

                // Download and display the icon image.
                NativeAd.downloadAndDisplayImage(trackingNativeAd.getAd().getAdIcon(), iconView);

                // Add adChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(mContext, trackingNativeAd.getAd(), true);
                LinearLayout adChoicesContainer = adContainer.findViewById(ResourceIds.Id.ad_choices_container);
                adChoicesContainer.addView(adChoicesView);

                // Register the views that respond to clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(iconView);
                clickableViews.add(bodyView);
                clickableViews.add(ctaButton);

                trackingNativeAd.getAd().registerViewForInteraction(layout, clickableViews);
                matchAds.remove(0);

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
            }
            // A match show requests an ecpm refill, which runs only if the guards in
            // preloadEcpmAds pass.
            preloadEcpmAds(mContext);
        }else{
            // Both caches are empty, so a match preload is queued and the same layout, left GONE
            // above, is handed to the banner manager.
            preloadMatchAds(mContext);
            BannerAdManager.getInstance().showBanner(mContext,layout);
        }

    }
    /**
     * Variant for slot currentNativePosition of the comma-separated native order, using the larger
     * layout with a media view and social context. When it cannot show, it moves to the next slot
     * instead of a banner.
     */
    public void showNativeAdAt(final Context mContext, RelativeLayout layout,final int currentNativePosition) {
        if (layout == null) {
            return;
        }
        if(!AppUtil.hasMessengerApp(mContext,0)){
            // For order "a,b" the last index is 1. Position 1 ends here, and position 0 moves on
            // to slot 1.
            if(currentNativePosition == AdConfig.getNativeAdOrder(mContext).split(",").length-1){
                return;
            }
            AdManager.getInstance().showNativeAt(mContext,layout,currentNativePosition+1);
            return;
        }
        if("0".equals(AdConfig.getFacebookSwitch(mContext))){
            if(currentNativePosition == AdConfig.getNativeAdOrder(mContext).split(",").length-1){
                return;
            }
            AdManager.getInstance().showNativeAt(mContext,layout,currentNativePosition+1);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        adContainer = (LinearLayout) inflater.inflate(ResourceIds.Layout.native_ad_layout, layout, false);
        layout.removeAllViews();
        layout.addView(adContainer);
        iconView = adContainer.findViewById(ResourceIds.Id.native_ad_icon);
        titleView = adContainer.findViewById(ResourceIds.Id.native_ad_title);
        mediaView = adContainer.findViewById(ResourceIds.Id.native_ad_media_xc);
        socialContextView = adContainer.findViewById(ResourceIds.Id.native_ad_social_context);
        bodyView = adContainer.findViewById(ResourceIds.Id.native_ad_body);
        ctaButton = adContainer.findViewById(ResourceIds.Id.native_ad_call_to_action);
        layout.setVisibility(View.GONE);
        if(ecpmAds!=null && ecpmAds.size()>0){
            FbNativeAdItem trackingNativeAd = ecpmAds.get(0);
            if(trackingNativeAd.getAd()!=null) {
                layout.setVisibility(View.VISIBLE);
                trackingNativeAd.setLoaded(true);
                titleView.setText(trackingNativeAd.getAd().getAdTitle());
                socialContextView.setText(trackingNativeAd.getAd().getAdSocialContext());
                bodyView.setText(trackingNativeAd.getAd().getAdBody());
                ctaButton.setText(trackingNativeAd.getAd().getAdCallToAction());

                // Download and display the icon image.
                NativeAd.downloadAndDisplayImage(trackingNativeAd.getAd().getAdIcon(), iconView);

                // setNativeAd binds the ad's main media to mediaView, which is also registered as
                // a click target below.
                mediaView.setNativeAd(trackingNativeAd.getAd());

             // Add adChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(mContext, trackingNativeAd.getAd(), true);
                LinearLayout adChoicesContainer = adContainer.findViewById(ResourceIds.Id.ad_choices_container);
                adChoicesContainer.addView(adChoicesView);

                // Register the views that respond to clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(iconView);
                clickableViews.add(titleView);
                clickableViews.add(mediaView);
                clickableViews.add(socialContextView);
                clickableViews.add(bodyView);
                clickableViews.add(ctaButton);

                trackingNativeAd.getAd().registerViewForInteraction(layout, clickableViews);
                ecpmAds.remove(0);
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
            }else{
                // A null ad at the ecpm head moves the request to the next slot unless this is the
                // last one. The item stays cached, so the next call meets it again.
                if( currentNativePosition < AdConfig.getNativeAdOrder(mContext).split(",").length-1){
                    AdManager.getInstance().showNativeAt(mContext,layout,currentNativePosition+1);
                }
            }
        }else if(matchAds!=null && matchAds.size()>0){
            FbNativeAdItem trackingNativeAd = matchAds.get(0);
            if(trackingNativeAd.getAd()!=null){
                layout.setVisibility(View.VISIBLE);
                trackingNativeAd.getAd().unregisterView();
                trackingNativeAd.setLoaded(true);

                titleView.setText(trackingNativeAd.getAd().getAdTitle());
                socialContextView.setText(trackingNativeAd.getAd().getAdSocialContext());
                bodyView.setText(trackingNativeAd.getAd().getAdBody());
                ctaButton.setText(trackingNativeAd.getAd().getAdCallToAction());

                // Download and display the icon image.
                NativeAd.downloadAndDisplayImage(trackingNativeAd.getAd().getAdIcon(), iconView);

                mediaView.setNativeAd(trackingNativeAd.getAd());

                // Add adChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(mContext, trackingNativeAd.getAd(), true);
                LinearLayout adChoicesContainer = adContainer.findViewById(ResourceIds.Id.ad_choices_container);
                adChoicesContainer.addView(adChoicesView);

                // Register the views that respond to clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(iconView);
                clickableViews.add(titleView);
                clickableViews.add(mediaView);
                clickableViews.add(socialContextView);
                clickableViews.add(bodyView);
                clickableViews.add(ctaButton);

                trackingNativeAd.getAd().registerViewForInteraction(layout, clickableViews);
                matchAds.remove(0);

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
                // Here the ecpm refill is requested only after a successful match show, not when
                // the head ad is null.
                preloadEcpmAds(mContext);
            }else{
                if( currentNativePosition < AdConfig.getNativeAdOrder(mContext).split(",").length-1){
                    AdManager.getInstance().showNativeAt(mContext,layout,currentNativePosition+1);
                }
            }
        }else{
            // Both caches are empty, so a match preload is queued and the request moves to the
            // next slot, if there is one.
            preloadMatchAds(mContext);
            if( currentNativePosition < AdConfig.getNativeAdOrder(mContext).split(",").length-1){
                AdManager.getInstance().showNativeAt(mContext,layout,currentNativePosition+1);
            }
        }

    }

    /**
     * Ecpm counterparts of the match throttle fields, with the same roles and starting values.
     * lastEcpmLoadTime is static and stays null until the first ecpm success.
     */
    private int ecpmCacheLimit = 5;
    private long ecpmNoFillTime = 0;
    private static Long lastEcpmLoadTime;
    private long ecpmBlockTime = 0;
    /**
     * Same guards, throttles and callback flow as preloadMatchAds, applied to the ecpm placement
     * and ecpmAds.
     */
    public void preloadEcpmAds(final Context mContext){
        try {
           if(!AppUtil.hasMessengerApp(mContext, 0) ||
                    TextUtils.isEmpty(AdConfig.getNativeEcpmId(mContext)) ||
                    ecpmAds.size() >= Integer.valueOf(AdConfig.getNativeEcpmLimit()) ||
                    AdListFilter.countRecent(ecpmAds) >= ecpmCacheLimit ||
                    AdListFilter.countRecentUnshown(ecpmAds) > 5) {
                return;
            }

            long now = System.currentTimeMillis();

            if (lastEcpmLoadTime != null) {

                if (Math.abs(now - lastEcpmLoadTime) <= 1 * 60 * 1000) return;

            }
            // Waits one hour after a load-too-frequently error and ten minutes after a no-fill
            // error; both times are set in onAdError below.
            if (Math.abs(now - ecpmBlockTime) <= 1 * 60 * 60 * 1000) return;
            if (Math.abs(now - ecpmNoFillTime) <= 10 * 60 * 1000) return;
            Log.v("fb_native_ecpm","in");
            NativeAdsManager nativeAdsManager = new NativeAdsManager(mContext, AdConfig.getNativeEcpmId(mContext), 2);
            nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdError(AdError adError) {
                    Log.v("fb_native_ecpm","errpr"+adError.getErrorMessage());
                    if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                        ecpmBlockTime = System.currentTimeMillis();
                    }
                    if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                        ecpmNoFillTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onAdsLoaded() {
                    // Prunes the cache and then appends loaded ads with the current time;
                    // lastEcpmLoadTime is set only here, after a success.
                    ecpmAds = AdListFilter.filterRecent(ecpmAds);
                    ecpmAds = AdListFilter.filterUnshown(ecpmAds);
                    int count = nativeAdsManager.getUniqueNativeAdCount();
                    for (int i = 0; i < count; i++) {
                        NativeAd ad = nativeAdsManager.nextNativeAd();
                        if (ad != null && ad.isAdLoaded()) {
                            FbNativeAdItem trackingNativeAd = new FbNativeAdItem();
                            trackingNativeAd.setAd(ad);
                            trackingNativeAd.setTime(System.currentTimeMillis());
                            trackingNativeAd.setLoaded(false);
                            ecpmAds.add(trackingNativeAd);
                        }
                    }
                    Log.v("fb_native_ecpm","success");
                    lastEcpmLoadTime = System.currentTimeMillis();
                }
            });

            nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }catch (Exception e){}
    }
}
