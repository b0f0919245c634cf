/*
 * Shows a prompt with a close button and an action button; the action opens a system settings
 * screen chosen by the "source" extra and then closes the prompt.
 */
package com.us.idc.messenger.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.IDCBaseActivity;

public class MsgTipHighActivity extends IDCBaseActivity {
    private TextView closeView;
    private TextView actionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);

        bindViews();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgTipHighActivity.this.finish();
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact strings "usage" and "notificaion" open a screen: usage access
                // settings or notification listener settings; any other or missing value opens
                // nothing.
                if("usage".equals(MsgTipHighActivity.this.getIntent().getStringExtra("source"))){
                    Intent in = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(in);
                }else if("notificaion".equals(MsgTipHighActivity.this.getIntent().getStringExtra("source"))){
                    Intent in = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(in);
                }
                // Runs in every branch, so the prompt closes whether or not a settings screen was
                // opened.
                MsgTipHighActivity.this.finish();
            }
        });

    }

    private void bindViews() {
        closeView = findViewById(R.id.f5);
        actionView = findViewById(R.id.f6);
    }

}
