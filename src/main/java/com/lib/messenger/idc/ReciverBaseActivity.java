package com.lib.messenger.idc;

import android.app.Activity;

/**
 * Base of the module's result, phone-state and network screens.
 */
public class ReciverBaseActivity extends Activity {
}
