package com.lib.messenger.idc.modulelogic.wifilogic;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples received traffic once a second and posts the rate as text, with what = 100, to the given
 * handler.
 */
public class TrafficSpeedMonitor {
    private Context context;

    private long lastBytes = 0;

    private long lastTime = 0;

    private Handler handler;

    private Timer timer;

    public TrafficSpeedMonitor(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    private void tick(int s) {

        publishSpeed(s);
    }

    // Total received kilobytes, or 0 where traffic stats are unsupported
    private long readRxKb() {
        return TrafficStats.getUidRxBytes(
                context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED
                ? 0
                : (TrafficStats.getTotalRxBytes() / 1024);

    }


    private void publishSpeed(int s) {
        Log.v("sd", "11s" + s);
        long newBytes = readRxKb();

        long newTime = System.currentTimeMillis();

        // Two samples in the same millisecond would divide by zero.
        if (newTime - lastTime != 0) {
            // Example: 512 KB received over 1000 ms gives 512 * 1000 / 1000 = 512 and a tenths digit
            // of 0, posted as "512.0 kb/s".
            long speed = (newBytes - lastBytes) * 1000
                    / (newTime - lastTime);
            long tenths = (newBytes - lastBytes) * 10000
                    / (newTime - lastTime) % 10;
            // The baseline moves only when a message is posted, so a skipped sample folds into the
            // next one.
            lastTime = newTime;
            lastBytes = newBytes;

            Message msg = handler.obtainMessage();
            msg.what = 100;
            msg.obj = String.valueOf(speed) + "." + String.valueOf(tenths)
                    + " kb/s";
            handler.sendMessage(msg);
        }

    }

    public void start() {
        // The baseline is taken before the timer starts, so the first tick measures one interval
        // and not the running total.
        lastBytes = readRxKb();

        lastTime = System.currentTimeMillis();
        // The timer runs on its own thread until stop. The handler carries the text back to its
        // own looper.
        timer = new Timer();
        int delay = 1000;   //delay for 1 sec.
        int period = 1000;  //repeat every sec.
        timer.schedule(sampleTask, delay, period);
    }

    public void stop() {
        timer.cancel();
    }

    TimerTask sampleTask = new TimerTask() {
        @Override
        public void run() {
            tick(1);
        }
    };

}
