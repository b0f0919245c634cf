/*
 * Application start-up. In every process it starts Umeng analytics and the Facebook SDK. Only in
 * the process whose name equals the package name does it also start the background service, load
 * ads and store start timestamps. The current process name is found by matching this process id
 * against the running process list.
 */
package com.us.idc.messenger.bean;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.ads.AdManager;
import com.lib.messenger.idc.ads.util.AdIds;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.us.idc.messenger.service.IDCMineService;

public class IDCApplication extends Application {
    /**
     * Set by recordStartTimes, so it stays null in any other process.
     */
    SharedPreferences prefs;

    private void initUmeng() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }


    private void initFacebook() {
        FacebookSdk.setApplicationId(AdIds.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void initAds() {
        AdConfig.init(this);
        AdManager.getInstance().loadAllAds(this, 0);
    }

    private void recordStartTimes() {
        prefs = getSharedPreferences("batteryfile", Context.MODE_PRIVATE);
        // commit writes synchronously, while the first_time write below uses asynchronous apply.
        prefs.edit().putLong("showBatteryMillisTime", System.currentTimeMillis()).commit();

        SharedPreferences pref = getSharedPreferences("first_start", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Written at every main-process start, not only the first.
        editor.putLong("first_time", System.currentTimeMillis());
        editor.apply();
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Service, ads and start times are only set up in the main process
        int pid = android.os.Process.myPid();
        String processAppName = "";
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // If no entry matches, processAppName stays empty and the main-process block below is
        // skipped.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processAppName = processInfo.processName;
            }
        }

        if (!TextUtils.isEmpty(getPackageName()) && getPackageName().equals(processAppName)) {
            startService(new Intent(this, IDCMineService.class));
            initAds();
            recordStartTimes();
        }

        // Runs in every process, unlike the block above.
        initUmeng();

        initFacebook();
    }

}
