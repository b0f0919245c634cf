/*
 * Tests the standalone screens: the web page, the privacy page, the permission tip and the recent
 * apps summary, MainSecondActivity. start builds an activity from an intent with one string extra.
 * nextStarted removes the next started intent and returns its component class name, or its action
 * when it has no component, or null when nothing was started, so each call uses up one intent.
 */
package com.us.idc.messenger.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.us.idc.messenger.AppHost;
import com.us.idc.messenger.R;
import com.us.idc.messenger.apps.ClickSorter;
import com.us.idc.messenger.layout.DinamicLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.app();
        AppHost.clearAdCaches();
    }

    private <T extends Activity> T start(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra(key, value)).setup().get();
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Settings screens are opened by action alone, so their intents have no component and the
        // action is returned instead.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void webPageLoadsItsUrlShowsProgressAndFollowsNavigation() {
        WebViewLoadActivity page = start(WebViewLoadActivity.class, "name", "https://vk.com/");
        WebView web = page.findViewById(R.id.hi);
        ShadowWebView shadow = shadowOf(web);
        // The URL from the "name" extra is loaded as soon as the page is set up.
        assertEquals("https://vk.com/", shadow.getLastLoadedUrl());
        NumberProgressBar progress = page.findViewById(R.id.hb);
        shadow.getWebViewClient().onPageFinished(web, "https://vk.com/");
        // A finished page makes the progress bar invisible, not gone.
        assertEquals(View.INVISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        // A progress update makes the bar visible again and shows the value, here 40.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        // The client claims the navigation by returning true and loads the new URL in the same
        // WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://m.vk.com/"));
        assertEquals("https://m.vk.com/", shadow.getLastLoadedUrl());
        // This view acts as the close button.
        page.findViewById(R.id.hg).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyPageLoadsThePolicyWithItsSettingsAndBackCloses() {
        PrivacyInfoActivity page = Robolectric.buildActivity(PrivacyInfoActivity.class).setup().get();
        WebView web = page.findViewById(R.id.ha);
        assertEquals("https://privacy-policy.example/", shadowOf(web).getLastLoadedUrl());
        // The policy page needs JavaScript, a wide viewport and overview mode switched on.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUseWideViewPort());
        assertTrue(web.getSettings().getLoadWithOverviewMode());
        page.findViewById(R.id.e1).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void permissionTipOpensTheSettingsOfItsSource() {
        MsgTipHighActivity usage = start(MsgTipHighActivity.class, "source", "usage");
        usage.findViewById(R.id.f6).performClick();
        // The "usage" source opens the usage access settings and closes the tip.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted());
        assertTrue(usage.isFinishing());
        start(MsgTipHighActivity.class, "source", "notificaion").findViewById(R.id.f6).performClick();
        // The "notificaion" source opens the notification listener settings, matched here by the
        // literal action string.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted());
        MsgTipHighActivity other = start(MsgTipHighActivity.class, "source", "other");
        other.findViewById(R.id.f6).performClick();
        // Any other source starts nothing but still closes the tip.
        assertNull(nextStarted());
        assertTrue(other.isFinishing());
        MsgTipHighActivity closed = start(MsgTipHighActivity.class, "source", "usage");
        // The other button closes the tip without starting anything.
        closed.findViewById(R.id.f5).performClick();
        assertNull(nextStarted());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void recentAppsSummaryShowsTheRankingAndReturnsToMainAfterSixSeconds() throws Exception {
        AppHost.install("com.whatsapp", "WhatsApp");
        AppHost.install("org.telegram.messenger", "Telegram");
        // Telegram gets two clicks and WhatsApp one, so Telegram ranks first and the total is 3.
        ClickSorter.recordClick(app, "org.telegram.messenger");
        ClickSorter.recordClick(app, "org.telegram.messenger");
        ClickSorter.recordClick(app, "com.whatsapp");
        AppHost.startService();
        // Robolectric's clock only moves when the test advances it, so a delay posted during setup
        // is counted from this moment.
        long start = SystemClock.uptimeMillis();
        MainSecondActivity summary = Robolectric.buildActivity(MainSecondActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = summary.findViewById(R.id.f3);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Telegram", ((TextView) list.getChildAt(0).findViewById(R.id.g2)).getText().toString());
        // This screen writes the count as "2 x", unlike the " x3" on the main usage page.
        assertEquals("2 x", ((TextView) list.getChildAt(0).findViewById(R.id.g4)).getText().toString());
        assertEquals("3", ((TextView) summary.findViewById(R.id.f2)).getText().toString());
        assertEquals(2, ((DinamicLayout) summary.findViewById(R.id.f1)).getChildCount());
        // Idles until 5999 ms after start, and the screen is still open. One more millisecond
        // reaches 6000 ms, which finishes it and starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 5999 - SystemClock.uptimeMillis()));
        assertFalse(summary.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(summary.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void recentAppsSummaryBackAndUpReturnToMain() throws Exception {
        AppHost.startService();
        MainSecondActivity back = Robolectric.buildActivity(MainSecondActivity.class).setup().get();
        // Back is consumed (true), finishes the summary and returns to MainActivity.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(back.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
        MainSecondActivity up = Robolectric.buildActivity(MainSecondActivity.class).setup().get();
        // The home (up) item leads to the same result as back.
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }
}
