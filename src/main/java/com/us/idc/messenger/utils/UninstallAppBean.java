package com.us.idc.messenger.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app: its package, label and icon, with its launch count and last-used time. The
 * natural order puts the most launched app first.
 */
public class UninstallAppBean implements Comparable<UninstallAppBean> {
    private String packageName;
    private String label;
    private Drawable icon;
    private long launchCount;
    private long lastTimeUsed;

    /**
     * Reads the label and icon of an installed package. A package that is gone keeps its name as
     * the label and has no icon.
     */
    public static UninstallAppBean fromPackage(Context context, String packageName) {
        UninstallAppBean app = new UninstallAppBean();
        app.packageName = packageName;
        app.label = packageName;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            app.label = info.loadLabel(packageManager).toString();
            app.icon = info.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(long launchCount) {
        this.launchCount = launchCount;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    @Override
    public int compareTo(UninstallAppBean other) {
        return Long.compare(other.launchCount, launchCount);
    }
}
