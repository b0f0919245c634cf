package com.us.idc.messenger.bean;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class IDCBaseActivity extends AppCompatActivity {
}
