/*
 * Shows the recently used apps reported by the bound local service, each with its icon, label and
 * launch count, plus their summed total and a DinamicLayout fed with the per-app counts. onCreate
 * binds the views and starts the service binding. When the service connects, it fetches the app
 * list and calls refreshUi, which sums the counts and builds the list adapter on the first call.
 * After 6 seconds, on the back key or on the up arrow, the activity closes and opens MainActivity.
 * onDestroy cancels the pending timer and unbinds the service.
 */
package com.us.idc.messenger.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.BaseListAdapter;
import com.us.idc.messenger.bean.IDCBaseActivity;
import com.us.idc.messenger.layout.DinamicLayout;
import com.us.idc.messenger.service.IDCMineService;
import com.us.idc.messenger.utils.UninstallAppBean;

import java.util.ArrayList;
import java.util.List;

/**
 *最近使用的应用显示界面
 */
public class MainSecondActivity extends IDCBaseActivity {
    private DinamicLayout layout;
    private TextView countText;
    private RecyclerView recyclerView;
    private BaseListAdapter adapter;
    private Toolbar toolbar;
    private RelativeLayout bottomBar;
    //对应Service引用进程服务
    private IDCMineService service;
    //使用相关应用结果列表，从service中获取
    private List<UninstallAppBean> apps = new ArrayList<>();
    /**
     * Sum of every app's launch count, recomputed by computeTotal on each refresh; counts 3, 5 and
     * 2 give 10.
     */
    private long total;
    private ServiceConnection connection;
    /**
     * Holds the 6-second return-to-main runnable so onDestroy can cancel it; built without a
     * looper argument, it uses the looper of the thread that constructs the activity.
     */
    private Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        bindViews();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast only works because the service returns its LocalBinder to a client in
                // the same process.
                service = ((IDCMineService.LocalBinder) binder).getService();
                apps = service.getRecentApps();
                // A null result becomes an empty list, so the total is 0, getParts returns a
                // zero-length array and the adapter shows no rows.
                if (apps == null) {
                    apps = new ArrayList<>();
                }
                refreshUi();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The service result arrives later through onServiceConnected, so the list and total stay
        // empty until then; BIND_AUTO_CREATE starts the service if it is not running.
        bindService(new Intent(this, IDCMineService.class),
                connection, BIND_AUTO_CREATE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //开启定时器，6秒后返回主界面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish only marks the activity to close, so the lines after it still run and
                // MainActivity is started.
                finish();
                Intent intent = new Intent(MainSecondActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }, 6000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback, so a destroyed activity never fires the timer
        // and opens MainActivity.
        handler.removeCallbacksAndMessages(null);
        if (connection != null) {
            unbindService(connection);
        }
    }

    private void bindViews() {
        layout = findViewById(R.id.f1);
        countText = findViewById(R.id.f2);
        recyclerView = findViewById(R.id.f3);
        toolbar = findViewById(R.id.f0);
    }

    /**
     * The first call builds the layout manager, adapter and count text; later calls only notify
     * the existing adapter and reset the parts and the total.
     */
    private void refreshUi() {
        // The total is recomputed before either branch so the count text always shows the current
        // sum.
        computeTotal();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            layout.setParts(getParts());
            countText.setText(String.valueOf(total));
        } else {
            layout.setParts(getParts());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new BaseListAdapter(apps, R.layout.b4) {
                public void bindItem(ViewHolder holder, int position) {
                    ImageView icon = holder.findView(R.id.g1);
                    TextView name = holder.findView(R.id.g2);
                    TextView count = holder.findView(R.id.g4);
                    // Reads the activity's current apps field rather than the list handed to the
                    // constructor.
                    UninstallAppBean appInfo = MainSecondActivity.this.apps.get(position);
                    icon.setImageDrawable(appInfo.getIcon());
                    name.setText(appInfo.getLabel());
                    count.setText(appInfo.getLaunchCount() + " x");
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindItem((ViewHolder) holder, position);
                }
            };
            recyclerView.setAdapter(adapter);
            countText.setText(String.valueOf(total));
            bottomBar = findViewById(R.id.f4);
        }
    }

    private void computeTotal() {
        total = 0;
        if (apps != null) {
            for (UninstallAppBean app : apps) {
                total += app.getLaunchCount();
            }
        }
    }

    /**
     * One entry per app in list order, so apps with counts 3, 5 and 2 give {3, 5, 2}; a null list
     * gives a zero-length array.
     */
    private long[] getParts() {
        long[] parts;
        if (apps != null) {
            parts = new long[apps.size()];
            for (int i = 0; i < parts.length; i ++) {
                parts[i] = apps.get(i).getLaunchCount();
            }
        } else {
            parts = new long[0];
        }
        return parts;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the timer; returning true keeps the default back handling from
        // running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent intent = new Intent(MainSecondActivity.this, MainActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen and opens MainActivity; the method returns true for
            // every item, so none reach the superclass.
            case android.R.id.home:
                finish();
                Intent intent = new Intent(MainSecondActivity.this, MainActivity.class);
                startActivity(intent);
            default:
                break;
        }
        return true;
    }
}
