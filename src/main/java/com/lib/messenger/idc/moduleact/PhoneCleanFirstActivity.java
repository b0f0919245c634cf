package com.lib.messenger.idc.moduleact;

import android.content.Intent;

/**
 * The garbage-cleaning counterpart of AccelerateFirstAct, on its layout and progress: it ends in
 * CleanResultActivity, and back goes to MyPhoneStateFirstActivity with type "clean".
 */
public class PhoneCleanFirstActivity extends AccelerateFirstAct {

    @Override
    protected void openResult() {
        startActivity(new Intent(this, CleanResultActivity.class));
    }

    @Override
    protected void openPhoneState() {
        Intent intent = new Intent(this, MyPhoneStateFirstActivity.class);
        intent.putExtra("type", "clean");
        startActivity(intent);
    }
}
