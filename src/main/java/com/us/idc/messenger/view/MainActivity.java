/*
 * Hosts four pages in a ViewPager. A fragment lifecycle callback has each page show its ad or
 * banner as soon as its view is created, whenever that happens. Usage access is checked on each
 * creation, and when it is missing the screen opens MsgTipHighActivity with source "usage".
 */
package com.us.idc.messenger.view;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.IDCBaseActivity;
import com.us.idc.messenger.fragment.AppUsageFragment;
import com.us.idc.messenger.fragment.SettingsFragment;
import com.us.idc.messenger.fragment.SocialSitesFragment;
import com.us.idc.messenger.fragment.UninstallAppsFragment;

/**
 * The main screen: the social sites, messenger apps, app usage and settings pages, each showing
 * its ad once its view exists. Without usage access it opens the permission tip.
 */
public class MainActivity extends IDCBaseActivity {

    private boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts. MODE_DEFAULT, which the op reports before the user ever
        // chooses, counts as no access.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Fragment[] pages = {new SocialSitesFragment(), new UninstallAppsFragment(),
                new AppUsageFragment(), new SettingsFragment()};
        // Registered before the adapter is set, so the first page views the pager creates already
        // trigger their ads. Passing false limits the callback to this manager's fragments, not
        // their children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof SocialSitesFragment) {
                    ((SocialSitesFragment) f).showAd(MainActivity.this);
                } else if (f instanceof UninstallAppsFragment) {
                    ((UninstallAppsFragment) f).showAd(MainActivity.this);
                } else if (f instanceof AppUsageFragment) {
                    ((AppUsageFragment) f).loadBanner(MainActivity.this);
                } else if (f instanceof SettingsFragment) {
                    ((SettingsFragment) f).loadBanner(MainActivity.this);
                }
            }
        }, false);
        ViewPager pager = findViewById(R.id.pager);
        // With a limit of three, all four pages are created at once and kept. Every page's view
        // and ad is therefore made on first layout rather than when the user swipes to it.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        // Checked on every onCreate, so recreating the screen without access opens the tip again.
        if (!hasUsageAccess()) {
            Intent intent = new Intent(this, MsgTipHighActivity.class);
            intent.putExtra("source", "usage");
            startActivity(intent);
        }
    }
}
