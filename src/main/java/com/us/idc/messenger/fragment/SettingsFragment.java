/*
 * Settings page that shows the app version, a link to the privacy info screen, two on/off switches
 * saved in the "switch_settings" preferences and an ad slot. The view is inflated once and reused.
 * On that first inflation each switch is set from its stored value, which defaults to on, and each
 * change is written back under its own key.
 */
package com.us.idc.messenger.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.messenger.ads.AdManager;
import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.BaseFragment;
import com.us.idc.messenger.view.PrivacyInfoActivity;

public class SettingsFragment extends BaseFragment {
    private RelativeLayout privacyRow;
    private SwitchCompat notificationSwitch;
    private SwitchCompat screenSwitch;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private RelativeLayout adRow;
    private TextView versionText;

    /**
     * Gives "v" followed by the package's version name, or an empty string if the lookup throws.
     */
    public String getVersionName() {
        String versionName = "";
        Context context = getActivity();
        try {
            versionName = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // don't care
        }

        return versionName;
    }


    public void loadBanner(Context context) {
        // adRow is found in onCreateView, so this needs the view created first.
        AdManager.getInstance().showNativeAt(context, adRow, 0);
    }

    @Override

    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the kept view skips the setup below, so the listeners and switch states are
        // attached only once.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.bq, container, false);
        versionText = rootView.findViewById(R.id.h5);
        privacyRow = rootView.findViewById(R.id.h6);
        notificationSwitch = rootView.findViewById(R.id.h7);
        screenSwitch = rootView.findViewById(R.id.h8);
        adRow = rootView.findViewById(R.id.h9);

        versionText.setText(getVersionName());
        privacyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrivacyInfoActivity.class);
                startActivity(intent);
            }
        });

        // One editor is kept and shared by both switch listeners; each change writes only its own
        // key.
        prefs = getActivity().getSharedPreferences("switch_settings", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // A missing key reads as true, so notifications start enabled before the user touches the
        // switch.
        boolean isCheckedNotification = prefs.getBoolean("switch_notification", true);
        if (isCheckedNotification == true) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("switch_notification", isChecked);
                editor.apply();
                // Setting the switch to the state it already has does not fire this listener
                // again, so there is no loop.
                notificationSwitch.setChecked(isChecked);
            }
        });

        // Same pattern as the notification switch, with its own key and the same default of on.
        boolean isCheckedScreen = prefs.getBoolean("switch_screen", true);
        if (isCheckedScreen == true) {
            screenSwitch.setChecked(true);
        } else {
            screenSwitch.setChecked(false);
        }
        screenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("switch_screen", isChecked);
                editor.apply();
                screenSwitch.setChecked(isChecked);
            }
        });

        return rootView;
    }
}
