package com.lib.messenger.idc.admodel;

import com.google.android.gms.ads.InterstitialAd;

/**
 * A cached AdMob interstitial.
 */
public class InterstitialAdItem extends AdItem<InterstitialAd> {
}
