/*
 * Shows recently used apps from a bound local service as a list with launch counts and last-use
 * times, along with a chart of those counts, their total and a native ad slot. onCreateView
 * inflates the layout once and binds the service with auto-create; on connection it takes the
 * service's recent apps and calls refreshUi. onResume repeats that pull once the service is
 * connected, and onDestroy unbinds. Tapping a row records a tap in the shared "click_app"
 * preferences, redraws the list and launches the app.
 */
package com.us.idc.messenger.fragment;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.messenger.ads.NativeAdManager2;
import com.us.idc.messenger.R;
import com.us.idc.messenger.apps.ClickSorter;
import com.us.idc.messenger.bean.BaseFragment;
import com.us.idc.messenger.bean.BaseListAdapter;
import com.us.idc.messenger.layout.DinamicLayout;
import com.us.idc.messenger.service.IDCMineService;
import com.us.idc.messenger.utils.TimeFormatter;
import com.us.idc.messenger.utils.UninstallAppBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppUsageFragment extends BaseFragment {
    /**
     * Stays null until onServiceConnected runs, which is how onResume tells whether the service is
     * ready.
     */
    private IDCMineService mineService;
    private ServiceConnection serviceConnection;
    private RecyclerView recyclerView;
    private BaseListAdapter adapter;
    /**
     * Replaced entirely by each pull from the service; the adapter, the chart and the total all
     * read this list, so refreshUi rebuilds them together.
     */
    private List<UninstallAppBean> apps = new ArrayList<UninstallAppBean>();
    private DinamicLayout chart;
    private TextView totalText;
    private long totalUsage;
    private RelativeLayout adContainer;
    private Handler handler = new Handler();
    private UsageStatsManager usageStatsManager;
    private SharedPreferences clickPrefs;

    /**
     * Sums the launch counts, so counts 3, 5 and 2 give 10; an empty list gives 0.
     */
    private void computeTotal() {
        totalUsage = 0;
        for (UninstallAppBean app : apps) {
            totalUsage += app.getLaunchCount();
        }
    }

    private void launchApp(Context context, String packageName) {
        PackageManager pManager = context.getPackageManager();
        Intent intent = pManager.getLaunchIntentForPackage(packageName);
        // the package may have been removed or have no launcher entry
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Rebuilds everything from the current apps list. The total is computed first because it is
     * written to the text view at the end, and a new adapter is made each time over the list just
     * fetched.
     */
    private void refreshUi() {
        computeTotal();
        chart.setParts(getPartValues());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BaseListAdapter(apps, R.layout.b4) {
            public void bindAppItem(BaseListAdapter.ViewHolder holder, int position) {
                ImageView iconView = holder.findView(R.id.g1);
                TextView titleView = holder.findView(R.id.g2);
                TextView countView = holder.findView(R.id.g4);
                TextView timeView = holder.findView(R.id.g3);
                UninstallAppBean data = apps.get(position);
                iconView.setImageDrawable(data.getIcon());
                titleView.setText(data.getLabel());
                countView.setText(" x" + data.getLaunchCount());

                // queryRecentUsage runs for every bound row, each time a year of daily buckets. An
                // empty result, as when usage access is not granted, falls back to the stored
                // click time. A row without a time is cleared, since rows are reused.
                timeView.setText("");
                clickPrefs = getActivity().getSharedPreferences("click_app", Context.MODE_PRIVATE);
                if (queryRecentUsage().isEmpty()) {
                    long clickTime = clickPrefs.getLong(data.getPackageName()+"time", 0);
                    if (clickTime != 0) {
                        // Reads the stored time again under the same key, package name plus
                        // "time", which ClickSorter.recordClick writes.
                        timeView.setText(TimeFormatter.formatTime(clickPrefs.getLong(data.getPackageName()+"time", 0)));
                    }
                } else {
                    if (data != null && data.getLastTimeUsed() != 0) {
                        timeView.setText(TimeFormatter.formatTime(data.getLastTimeUsed()));
                    }
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindAppItem((BaseListAdapter.ViewHolder) holder, position);
            }
        };
        adapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tap is stored before notifyDataSetChanged so that rebound rows can show the
                // new tap time; the count shown stays the one loaded from the service until the
                // next refresh.
                UninstallAppBean app = apps.get(position);
                ClickSorter.recordClick(getContext(), app.getPackageName());
                adapter.notifyDataSetChanged();
                launchApp(getContext(), app.getPackageName());
            }
        });
        recyclerView.setAdapter(adapter);
        totalText.setText(String.valueOf(totalUsage));
    }

    private long[] getPartValues() {
        // One chart part per app, in list order, each worth its launch count; an empty list gives
        // an empty array.
        long[] parts = new long[apps.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = apps.get(i).getLaunchCount();
        }

        return parts;
    }

    private UsageStatsManager getUsageStatsManager() {
        return (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * Covers one year back from now in daily buckets; the callers here only test whether anything
     * comes back.
     */
    private List<UsageStats> queryRecentUsage() {
        usageStatsManager = getUsageStatsManager();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        long startTime = calendar.getTimeInMillis();
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
    }

    public void loadBanner(Context context) {
        // adContainer is found in onCreateView, so this needs the view created first.
        NativeAdManager2.getInstance().showNativeAd(context, adContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is created again, so the
        // service is bound only on the first call.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.br, container, false);
        chart = rootView.findViewById(R.id.f1);
        recyclerView = rootView.findViewById(R.id.f3);
        totalText = rootView.findViewById(R.id.f2);
        adContainer = rootView.findViewById(R.id.ej);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mineService = ((IDCMineService.LocalBinder) iBinder).getService();
                // This is the first point where the list has content; refreshUi then draws the
                // chart, the total and the rows from it.
                apps = mineService.getRecentApps();
                refreshUi();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // IGNORE
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the connection object is kept
        // so that onDestroy unbinds the same one.
        getActivity().bindService(new Intent(getActivity(), IDCMineService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before the first connection there is nothing to refresh, and the connection callback
        // does the first draw.
        if (mineService != null) {
            apps = mineService.getRecentApps();
            refreshUi();
        }
    }
}
