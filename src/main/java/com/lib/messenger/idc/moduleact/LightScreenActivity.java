package com.lib.messenger.idc.moduleact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.messenger.ads.NativeAdManager;
import com.lib.messenger.idc.ResourceIds;

public class LightScreenActivity extends Activity {

    private ImageView backButton;
    private RelativeLayout adLayout;

    private void bindViews() {
        backButton = findViewById(ResourceIds.Id.back);
        adLayout = findViewById(ResourceIds.Id.relative_ad_23);
    }

    /**
     * Both the back button and system back close this screen and open PhoneCleanFirstActivity.
     */
    public void goToCleanFirst() {
        Intent intent = new Intent(this, PhoneCleanFirstActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToCleanFirst();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.act_openad);
        bindViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCleanFirst();
            }
        });
        // Uses NativeAdManager with index 1. Any failure is ignored and the screen shows without
        // an ad.
        try {
            NativeAdManager.getInstance().showNative(this,adLayout,1);
        } catch (Exception e) {

        }

    }
}
