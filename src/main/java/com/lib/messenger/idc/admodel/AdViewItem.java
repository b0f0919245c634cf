package com.lib.messenger.idc.admodel;

import com.google.android.gms.ads.AdView;

/**
 * A cached AdMob banner.
 */
public class AdViewItem extends AdItem<AdView> {
    public AdView getAdView() {
        return getAd();
    }

    public void setAdView(AdView adView) {
        setAd(adView);
    }
}
