package com.lib.messenger.idc.admodel;

import com.facebook.ads.InterstitialAd;

/**
 * A cached Facebook interstitial.
 */
public class FbInterstitialItem extends AdItem<InterstitialAd> {
}
