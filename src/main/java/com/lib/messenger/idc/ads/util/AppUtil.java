package com.lib.messenger.idc.ads.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUtil {

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue, int temp) {
        Log.v("dsa","temp: "+temp);
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // Returns true if any of the listed Facebook, Instagram or WhatsApp apps is installed
    public static boolean hasMessengerApp(Context context, int temp) {
        Log.v("dsa","temp: "+temp);
        PackageManager packageManager;
        String[] packages = new String[]{
                "com.facebook.katana",
                "com.facebook.orca",
                "com.facebook.lite",
                "com.instagram.android",
                "com.facebook.mlite",
                "com.facebook.Mentions",
                "com.whatsapp",
                "com.whatsapp.wallpaper",
        };
        ApplicationInfo app = null;
        for (int i = 0; i < packages.length; i++) {
            try {
                packageManager = context.getPackageManager();
                app = packageManager.getApplicationInfo(packages[i], 0);
                if (app != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return false;
    }


}
