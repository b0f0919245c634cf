/*
 * Opens the network activity when a connectivity-change broadcast arrives while a network is
 * available, more than five minutes from the time saved under "first_time" in the "first_start"
 * preferences, and the active network is Wi-Fi or mobile. The activity is started with an extra
 * marking that it came from this receiver.
 */
package com.lib.messenger.idc.modulelogic.wifilogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

public class LocalNetEfficientReceiver extends BroadcastReceiver {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * A receiver has no task of its own, so the new-task flag is needed to start an activity from
     * this context.
     */
    private void openNetWork(Context context) {
        Intent mIntent = new Intent(context, NetWorkActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("is_from_receiver", true);
        context.startActivity(mIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("onReceiveAction", ":" + intent.getAction());
        if (NetworkStateHelper.isNetworkAvailable(context)) {
            try {
                prefs = context.getSharedPreferences("first_start", Context.MODE_PRIVATE);
                editor = prefs.edit();
                // A missing "first_time" reads as 0, so the time check passes until that key is
                // written; because of the absolute value, a saved time more than five minutes
                // ahead also passes.
                long saveTime = prefs.getLong("first_time", 0);
                long nowTime = System.currentTimeMillis();
                // only react once five minutes have passed since the first start
                if (Math.abs(nowTime - saveTime) > 1000 * 60 * 5
                        && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    int type = NetworkStateHelper.getNetworkType(context);
                    if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE) {
                        openNetWork(context);
                    }
                }
            } catch (Exception e) {
                // Any failure here, including a null action reaching equals, is only printed, and
                // the broadcast is dropped.
                e.printStackTrace();
            }
        }
    }
}
