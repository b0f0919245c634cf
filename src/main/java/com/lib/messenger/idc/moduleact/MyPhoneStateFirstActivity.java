package com.lib.messenger.idc.moduleact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lib.messenger.idc.ReciverBaseActivity;
import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.ads.AdManager;
import com.lib.messenger.ads.BannerAdManager;

import java.util.Random;

public class MyPhoneStateFirstActivity extends ReciverBaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout adLayoutTop;
    private RelativeLayout adLayoutBottom;
    private ScrollView scrollView;

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The type extra picks the title. "clean" and "accelerate" share one background color, and
        // any other or missing value keeps the layout defaults. Ads load in every case.
        String type = getIntent().getStringExtra("type");
        if ("clean".equals(type)) {
            titleText.setText(getResources().getString(ResourceIds.Strings.garbage_cleaning));
            scrollView.setBackgroundColor(Color.parseColor("#1B2867"));
        } else if ("accelerate".equals(type)) {
            titleText.setText(getResources().getString(ResourceIds.Strings.memory_acceleration));
            scrollView.setBackgroundColor(Color.parseColor("#1B2867"));
        }
        loadAds();
    }

    /**
     * Banner first, then native slot 1. Both are in one try, so if the banner call throws, the
     * native ad is skipped.
     */
    private void loadAds() {
        try {
            BannerAdManager.getInstance().showBanner(this, adLayoutTop);
            AdManager.getInstance().showNativeAt(this, adLayoutBottom, 1);
        } catch (Exception e) {

        }
    }

    private void bindViews() {
        backButton = findViewById(ResourceIds.Id.img_back);
        titleText = findViewById(ResourceIds.Id.text_title);
        adLayoutTop = findViewById(ResourceIds.Id.relative_ad_1);
        adLayoutBottom = findViewById(ResourceIds.Id.relative_ad_2);
        scrollView = findViewById(ResourceIds.Id.scrollView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // About 5 in 100 back presses also open MainActivity, looked up by name. finish runs
            // either way.
            if (new Random().nextInt(100) < 5) {
                Class<?> mainClass = Class.forName("com.us.idc.messenger.view.MainActivity");
                Intent newIntent = new Intent(MyPhoneStateFirstActivity.this, mainClass);
                startActivity(newIntent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_phone_state);
        Log.v("dasd","11");
        bindViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
