package com.lib.messenger.idc.admodel;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A cached AdMob native express view.
 */
public class NativeExpressAdItem extends AdItem<NativeExpressAdView> {
}
