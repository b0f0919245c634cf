/*
 * Splash screen that waits briefly, then opens MainActivity, shows an interstitial ad and closes
 * itself. The wait is 4 seconds on the first launch and 0.7 seconds afterwards, tracked by a flag
 * in shared preferences. A loading indicator runs while the screen is in front, and onDestroy
 * drops the pending message.
 */
package com.us.idc.messenger.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lib.messenger.ads.AdManager;
import com.lib.messenger.idc.admodel.AdConfig;
import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.IDCBaseActivity;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashNameActivity extends IDCBaseActivity {
    private SharedPreferences prefs;
    /**
     * Any message opens the main screen; the only one sent is the delayed empty message from
     * onCreate.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(SplashNameActivity.this, MainActivity.class);
            startActivity(intent);
            // The placement string is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException here.
            AdManager.getInstance().showInterstitialAt(SplashNameActivity.this, Integer.valueOf(AdConfig.getSplashPlacement()));
            SplashNameActivity.this.finish();

        }
    };
    AVLoadingIndicatorView loadingView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c1);
        prefs = getSharedPreferences("first_start_up", MODE_PRIVATE);
        // A missing key reads as true, so the very first launch counts as first.
        boolean isFirst = prefs.getBoolean("isFirst", true);
        //把第一次改为false
        prefs.edit().putBoolean("isFirst", false).commit();
        if (isFirst) {
            delayHandler.sendEmptyMessageDelayed(0, 4000);
        } else {
            delayHandler.sendEmptyMessageDelayed(0, 700);
        }

        loadingView = findViewById(R.id.hj);

        CheckBox checkBox = findViewById(R.id.hk);
        // The box is hidden; its listener stores the checked state under "switch_screen" in
        // "switch_settings" only when the state changes.
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = getSharedPreferences("switch_settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("switch_screen", isChecked);
                //提交
                editor.apply();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the indicator while the screen is not in front; onResume starts it again.
        loadingView.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingView.show();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay opens nothing.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
