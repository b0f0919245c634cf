package com.lib.messenger.idc.admodel;

/**
 * A cached ad: the SDK object, the time it loaded, and whether it has been shown (the managers
 * call that flag "loaded" and set it when they show the ad).
 */
public class AdItem<T> {
    private T ad;
    private long time;
    private boolean loaded;

    public T getAd() {
        return ad;
    }

    public void setAd(T ad) {
        this.ad = ad;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
