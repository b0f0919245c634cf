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
import com.lib.messenger.idc.admodel.AdConfig;
import com.lib.messenger.ads.AdManager;
import com.lib.messenger.ads.BannerAdManager;

import java.util.Random;

public class CleanResultActivity extends ReciverBaseActivity {
    private FrameLayout backButton;
    private RelativeLayout adLayoutTop;
    private RelativeLayout adLayoutBottom;
    private RelativeLayout boosterLayout;
    private TextView messageText;


    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        boosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting AccelerateFirstAct drops this screen from the back
                // stack.
                finish();
                Intent intent = new Intent(CleanResultActivity.this, AccelerateFirstAct.class);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        backButton = findViewById(ResourceIds.Id.back);
        messageText = findViewById(ResourceIds.Id.text_msg);
        adLayoutTop = findViewById(ResourceIds.Id.relative_ad_24);
        adLayoutBottom = findViewById(ResourceIds.Id.relative_ad_25);
        boosterLayout = findViewById(ResourceIds.Id.linear_booster);
    }

    /**
     * Opens the splash with probability getSplashPercent out of 100. nextInt(100) yields 0..99, so
     * 30 means 30%, 0 never fires and 100 or more always does. The class is resolved by name, and
     * nothing happens if it is absent.
     */
    private void openSplashByChance() {
        if (new Random().nextInt(100)< Integer.valueOf(AdConfig.getSplashPercent())) {
            try {
                Class<?> splashClass = Class.forName("com.us.idc.messenger.view.SplashNameActivity");
                Intent intent = new Intent(this, splashClass);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        openSplashByChance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_clean_result);
        Log.v("dsa","11");
        bindViews();
        bindListeners();

        Random random = new Random();
        // The figure is random in 200..399 MB, not measured.
        messageText.setText("Cleaning rubbish " + (200 + random.nextInt(200)) + "MB");

        // The native ad uses slot 1 of the configured order. Exceptions from either manager are
        // swallowed so the screen still opens; a native failure also skips the banner.
        try {
            AdManager.getInstance().showNativeAt(this, adLayoutBottom, 1);
            BannerAdManager.getInstance().showBanner(this, adLayoutTop);
        } catch (Exception e) {

        }
    }
}
