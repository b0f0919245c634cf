package com.lib.messenger.idc.admodel;

import com.google.android.gms.ads.AdView;

/**
 * A cached AdMob banner.
 */
public class AdViewItem extends AdItem<AdView> {
}
