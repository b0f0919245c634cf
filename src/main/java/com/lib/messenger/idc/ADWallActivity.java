package com.lib.messenger.idc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lib.messenger.ads.AdManager;

/**
 * The ad wall that NetWorkActivity's ad button opens: a native ad from the first slot of the
 * configured order, and a back button that closes it.
 */
public class ADWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.act_openad);
        findViewById(ResourceIds.Id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AdManager.getInstance().showNativeAt(this, findViewById(ResourceIds.Id.relative_ad_23), 0);
    }
}
