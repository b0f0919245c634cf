/*
 * Full-screen page that shows the connected Wi-Fi network name and a live download rate, with a
 * native ad slot, a close button and a button that opens an ad wall. onCreate runs findViews,
 * initWifiInfo, loadAd and bindClicks in that order, because each later step uses views looked up
 * first. The rate comes from a TrafficSpeedMonitor that posts its text through this activity's
 * handler, and onDestroy stops that monitor.
 */
package com.lib.messenger.idc.modulelogic.wifilogic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.messenger.ads.AdManager;
import com.lib.messenger.idc.ADWallActivity;
import com.lib.messenger.idc.ReciverBaseActivity;
import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.idc.moduleact.PhoneCleanFirstActivity;

public class NetWorkActivity extends ReciverBaseActivity {

    private TextView speedText;
    private TextView nameText;
    private WifiInfo wifiInfo;
    private WifiManager wifiManager;
    private RelativeLayout adLayout;
    private ImageView closeButton;
    private ImageView adButton;
    private TrafficSpeedMonitor speedMonitor;
    /**
     * Takes messages with what 100 from the speed monitor and writes their text into the speed
     * label on the main thread; other codes are passed to the base handler and change nothing
     * here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    speedText.setText(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);

        }

        ;
    };

    private void initWifiInfo() {
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        nameText.setText(wifiInfo.getSSID());
        // The monitor is created and started here and stopped only in onDestroy, so its one-second
        // timer runs for as long as the activity lives.
        speedMonitor = new TrafficSpeedMonitor(this, handler);
        speedMonitor.start();
    }

    private void loadAd() {
        AdManager.getInstance().showNativeAt(this, adLayout, 1);
    }

    private void bindClicks() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(NetWorkActivity.this, ADWallActivity.class);
                startActivity(mIntent);
            }
        });
    }

    private void findViews() {
        adButton = findViewById(ResourceIds.Id.img_ad);
        closeButton = findViewById(ResourceIds.Id.img_off);
        speedText = findViewById(ResourceIds.Id.text_speed);
        nameText = findViewById(ResourceIds.Id.text_name);
        adLayout = findViewById(ResourceIds.Id.relative_ad_8);
    }

    @Override
    public void onBackPressed() {
        // Back does not only close this page: after the default handling it opens the phone-clean
        // start screen and finishes this one.
        super.onBackPressed();
        Intent intent = new Intent(NetWorkActivity.this, PhoneCleanFirstActivity.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_wifi);
        findViews();
        initWifiInfo();
        loadAd();
        bindClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // speedMonitor is only set in initWifiInfo, so this relies on onCreate having got that
        // far.
        speedMonitor.stop();
        super.onDestroy();
    }
}
