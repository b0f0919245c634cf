/*
 * Shows apps supplied by the background service (label, icon and package name) in a four-column
 * grid and launches the one tapped. The list is not read directly: onCreateView binds to the
 * service, and once it connects its list is taken and the adapter is built, so the grid stays
 * empty until then. A tap records the click through ClickSorter, redraws the grid, then starts the
 * app's launch intent. The binding is released in onDestroy.
 */
package com.us.idc.messenger.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.messenger.ads.AdManager;
import com.us.idc.messenger.R;
import com.us.idc.messenger.apps.ClickSorter;
import com.us.idc.messenger.bean.BaseFragment;
import com.us.idc.messenger.bean.BaseListAdapter;
import com.us.idc.messenger.service.IDCMineService;
import com.us.idc.messenger.utils.UninstallAppBean;

import java.util.ArrayList;
import java.util.List;

public class UninstallAppsFragment extends BaseFragment {

    private RecyclerView appList;
    private BaseListAdapter adapter;
    /**
     * Replaced by the service's list on connect; the adapter holds that same list by reference.
     */
    private List<UninstallAppBean> apps = new ArrayList<>();
    private ServiceConnection serviceConnection;
    private IDCMineService mineService;
    private RelativeLayout adContainer;
    private Handler handler = new Handler();

    private void initList() {
        // Four columns per row.
        appList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        appList.setItemAnimator(new DefaultItemAnimator());
        // The anonymous subclass overrides the two-argument onBindViewHolder, which
        // BaseListAdapter.bindHolder calls for full binds.
        adapter = new BaseListAdapter(apps, R.layout.b5) {
            public void bindItem(BaseListAdapter.ViewHolder holder, int position) {
                TextView label = holder.findView(R.id.g2);
                ImageView icon = holder.findView(R.id.g1);
                UninstallAppBean app = apps.get(position);
                label.setText(apps.get(position).getLabel());
                icon.setImageDrawable(apps.get(position).getIcon());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((BaseListAdapter.ViewHolder) holder, position);
            }
        };
        adapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception from the lookup, the recording or the launch is swallowed, so a
                // failed tap does nothing visible.
                try {
                    String pkg = "";
                    // A negative position, such as -1 while a row is changing, falls back to the
                    // first app.
                    if (position >= 0 && position <= apps.size()) {
                        pkg = apps.get(position).getPackageName();
                    } else {
                        pkg = apps.get(0).getPackageName();
                    }
                    ClickSorter.recordClick(getContext(), pkg);
                    // Redraws every row after the click has been recorded.
                    adapter.notifyDataSetChanged();
                    launchApp(getContext(), pkg);
                } catch (Exception ignored) {
                }
            }
        });
        appList.setAdapter(adapter);
    }

    private void launchApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null for a package with no launchable activity, and
        // that failure ends in the caller's catch.
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    public void showAd(Context context) {
        // adContainer is null until onCreateView has run.
        AdManager.getInstance().showNativeAt(context, adContainer, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.bp, container, false);
            appList = rootView.findViewById(R.id.h4);
            adContainer = rootView.findViewById(R.id.eh);
            // Created only on the first onCreateView, because a cached root view returns early.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast assumes a local binder from a service in this same process.
                    mineService = ((IDCMineService.LocalBinder) service).getService();
                    apps = mineService.getAppList();
                    // Runs on each connection and builds a fresh adapter over the newly fetched
                    // list.
                    initList();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // BIND_AUTO_CREATE creates the service if needed; the binding is made on the activity,
            // so onDestroy unbinds through the activity as well.
            getActivity().bindService(new Intent(getActivity(), IDCMineService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard covers a fragment whose view was never created, because the connection is only
        // made in onCreateView.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }
}
