package com.lib.messenger.idc.admodel;

import com.facebook.ads.NativeAd;

/**
 * A cached Facebook native ad.
 */
public class FbNativeAdItem extends AdItem<NativeAd> {
}
