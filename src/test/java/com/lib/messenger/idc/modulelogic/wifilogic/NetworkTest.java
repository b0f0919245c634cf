/*
 * Robolectric tests for the connectivity receiver that opens the network speed screen, for that
 * screen itself and for the ad wall. The CountingTrafficStats shadow replaces TrafficStats' byte
 * counters with one static value, which setUp sets to zero and a test raises to simulate received
 * traffic. network sets the active network in the ConnectivityManager shadow.
 * connectivityChangeAfter moves the stored first-start time back and sends a connectivity
 * broadcast, which lets the tests step past the five-minute rule without waiting. Every test reads
 * the intents that were opened from the shadow application's queue.
 */
package com.lib.messenger.idc.modulelogic.wifilogic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.lib.messenger.ads.NativeAdManager3;
import com.lib.messenger.idc.ADWallActivity;
import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.idc.admodel.NativeExpressAdItem;
import com.lib.messenger.idc.moduleact.PhoneCleanFirstActivity;
import com.us.idc.messenger.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs CountingTrafficStats in place of TrafficStats for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTest.CountingTrafficStats.class)
public class NetworkTest {
    private Application app;

    /**
     * The host's traffic counters, which Robolectric reports as unsupported.
     */
    @Implements(TrafficStats.class)
    public static class CountingTrafficStats {
        /**
         * Static and shared by both readings; it outlives a test, which is why setUp resets it.
         */
        static long received;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // The per-uid and total counts return the same value, so the speed is the same
            // whichever one the screen reads.
            return received;
        }

        @Implementation
        protected static long getTotalRxBytes() {
            return received;
        }
    }

    @Before
    public void setUp() {
        app = AppHost.app();
        AppHost.clearAdCaches();
        CountingTrafficStats.received = 0;
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other type gives a connected network of
        // that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Moves the start time the app recorded back by the given minutes, then sends a connectivity
     * broadcast to the running app.
     */
    private Intent connectivityChangeAfter(int minutes) {
        // Reads the stored first-start time, or 0 if none is stored yet.
        long started = app.getSharedPreferences("first_start", 0).getLong("first_time", 0);
        // The shift adds up across calls in one test because each call subtracts from the value
        // stored last. A call with 6 moves the time back by 6 × 60 × 1000 = 360000 ms.
        app.getSharedPreferences("first_start", 0).edit().putLong("first_time", started - minutes * 60 * 1000L).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches the receiver through the main looper, so the looper is idled
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the receiver opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void connectivityChangeOnWifiPastFiveMinutesOpensTheSpeedScreen() {
        network(ConnectivityManager.TYPE_WIFI);
        Intent opened = connectivityChangeAfter(6);
        assertEquals(NetWorkActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is started from a receiver rather than an activity, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(opened.getBooleanExtra("is_from_receiver", false));
    }

    @Test
    public void onlyAnUpWifiOrMobileNetworkPastFiveMinutesOpensIt() {
        network(ConnectivityManager.TYPE_WIFI);
        // Wifi at 0 minutes opens nothing; ethernet, and no network at all, open nothing even
        // after 6 minutes.
        assertNull(connectivityChangeAfter(0));
        network(ConnectivityManager.TYPE_ETHERNET);
        assertNull(connectivityChangeAfter(6));
        network(-1);
        assertNull(connectivityChangeAfter(6));
        // With no active network, getNetworkType reports -1.
        assertEquals(-1, NetworkStateHelper.getNetworkType(app));
        network(ConnectivityManager.TYPE_MOBILE);
        // The start time has already been moved back 0 + 6 + 6 = 12 minutes in total, so mobile
        // opens the screen even though this call adds nothing.
        assertEquals(NetWorkActivity.class.getName(), connectivityChangeAfter(0).getComponent().getClassName());
    }

    @Test
    public void speedScreenShowsTheSsidAndTheReceiveSpeedEachSecond() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetWorkActivity screen = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
        // The name is shown with surrounding quotes.
        assertEquals("\"Home\"", ((TextView) screen.findViewById(ResourceIds.Id.text_name)).getText().toString());
        // 1536 × 1024 = 1572864 bytes, that is 1536 KB received.
        CountingTrafficStats.received = 1536 * 1024;
        TextView speedText = screen.findViewById(ResourceIds.Id.text_speed);
        // The sampling runs on the wall clock. The loop therefore sleeps for real and idles the
        // looper so the posted text is delivered, giving up after 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && speedText.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 1536 KB over the first second's sample, of a little more than 1000 ms on the wall clock
        String speed = speedText.getText().toString();
        assertTrue(speed, speed.matches("\\d+\\.\\d+ kb/s"));
        // Reads the whole kilobytes before the decimal point.
        long perSecond = Long.parseLong(speed.substring(0, speed.indexOf('.')));
        assertTrue(speed, perSecond > 1000 && perSecond <= 1536);
        screen.findViewById(ResourceIds.Id.img_ad).performClick();
        assertEquals(ADWallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Back from the speed screen opens cleaning.
        screen.onBackPressed();
        assertEquals(PhoneCleanFirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second screen is built to check the close button separately from the back navigation
        // above.
        NetWorkActivity closed = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
        closed.findViewById(ResourceIds.Id.img_off).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void speedScreenStopsSamplingOnceDestroyed() throws Exception {
        ActivityController<NetWorkActivity> controller = Robolectric.buildActivity(NetWorkActivity.class).setup();
        TextView speedText = (TextView) controller.get().findViewById(ResourceIds.Id.text_speed);
        // The screen is destroyed before the text is cleared, so any later text would have to come
        // from sampling that went on after destroy.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        speedText.setText("");
        // 1.5 s is longer than one 1 s sample, so a sampler that was still running would have
        // written a speed by now.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", speedText.getText().toString());
    }

    @Test
    public void adWallShowsANativeAdAndCloses() {
        NativeExpressAdItem item = new NativeExpressAdItem();
        item.setAd(new NativeExpressAdView(app));
        item.setTime(System.currentTimeMillis());
        // Puts one fresh native ad in NativeAdManager3's ecpm cache, and the wall is expected to
        // show it as the single child of its slot.
        NativeAdManager3.getInstance().ecpmAds.add(item);
        ADWallActivity wall = Robolectric.buildActivity(ADWallActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) wall.findViewById(ResourceIds.Id.relative_ad_23)).getChildCount());
        wall.findViewById(ResourceIds.Id.back).performClick();
        assertTrue(wall.isFinishing());
    }
}
