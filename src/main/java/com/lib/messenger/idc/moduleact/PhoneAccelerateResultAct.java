package com.lib.messenger.idc.moduleact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.messenger.idc.ReciverBaseActivity;
import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.ads.AdManager;
import com.lib.messenger.ads.BannerAdManager;

import java.util.Random;

public class PhoneAccelerateResultAct extends ReciverBaseActivity {
    private FrameLayout backButton;
    private TextView messageText;
    private RelativeLayout cleanLayout, adLayoutTop, adLayoutBottom;


    /**
     * The back button and system back both replace this screen with MyPhoneStateFirstActivity in
     * "accelerate" mode.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(PhoneAccelerateResultAct.this,
                        MyPhoneStateFirstActivity.class);
                intent.putExtra("type", "accelerate");
                startActivity(intent);
            }
        });
    }

    private void showResultAndAds() {
        Random random = new Random();
        // The figure is random in 200..399 MB, not measured.
        messageText.setText("Memory release " + (200 + random.nextInt(200)) + "MB");

        // If the banner call throws, the native ad is skipped. The catch still lets the click
        // listener below be set.
        try {
            BannerAdManager.getInstance().showBanner(this, adLayoutTop);
            AdManager.getInstance().showNativeAt(this, adLayoutBottom, 1);
        } catch (Exception e) {
        }
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and opens PhoneCleanFirstActivity, so back from there does
                // not return here.
                finish();
                Intent intent = new Intent(PhoneAccelerateResultAct.this,
                        PhoneCleanFirstActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        backButton = findViewById(ResourceIds.Id.back);
        messageText = findViewById(ResourceIds.Id.text_msg);
        cleanLayout = findViewById(ResourceIds.Id.linear_claen);
        adLayoutTop = findViewById(ResourceIds.Id.relative_ad_24);
        adLayoutBottom = findViewById(ResourceIds.Id.relative_ad_25);
    }

    private void openPhoneState() {
        Intent intent = new Intent(this, MyPhoneStateFirstActivity.class);
        intent.putExtra("type", "accelerate");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        openPhoneState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_accelerate_result);
        Log.v("dqw","cc");
        bindViews();
        bindListeners();
        showResultAndAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
