/*
 * Robolectric tests for the cleaning and acceleration screens, the phone-state screen and the
 * screen-on page, checked through their texts and the intents they record. Each test gets the
 * application from AppHost with empty ad caches, and frames stay paused until spin or tearDown
 * resumes them. A progress screen has to go through count and then spin, in that order. count
 * creates it and steps the clock through its counter, and spin shows it so its spin can run to the
 * end. nextStarted takes one recorded intent from the shadow application's queue on each call, so
 * the asserts follow the order in which the screens were opened.
 */
package com.lib.messenger.idc.moduleact;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.lib.messenger.idc.ResourceIds;
import com.lib.messenger.idc.admodel.AdConfig;
import com.us.idc.messenger.AppHost;
import com.us.idc.messenger.view.SplashNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {
    private Application app;

    @Before
    public void setUp() {
        // AppHost.app returns the Robolectric application and refuses binding to the ad-id service
        // action.
        app = AppHost.app();
        // The ad managers are singletons, so ads left by an earlier test would otherwise reach
        // these screens.
        AppHost.clearAdCaches();
        // Frames run only as the clock is moved, so the 4 s spin does not outrun the counter.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // ShadowChoreographer's pause flag is static, so it is reset here or later tests would run
        // with frames held.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Casts the found view to TextView, so the id must name a text view that exists in the
     * activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns. A second call therefore checks the
     * next screen opened, and with no intent left the getComponent call fails.
     */
    private Intent nextStarted(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup runs create, start and resume, so the title has been set from the "type" extra before
     * the test reads it.
     */
    private MyPhoneStateFirstActivity phoneState(String type) {
        Intent intent = new Intent(app, MyPhoneStateFirstActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(MyPhoneStateFirstActivity.class, intent).setup().get();
    }

    /**
     * Idles for the time left until start + millis rather than for millis itself. For example,
     * with start at 100 ms, now at 1600 ms and millis 3000, it idles 1500 ms, so the steps of a
     * loop do not add up their own delays.
     */
    private static void idleUntil(long start, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + millis - SystemClock.uptimeMillis()));
    }

    /**
     * Creates a progress screen and runs its 3 s counter. The 4 s spin runs once it is shown.
     */
    private static <T extends Activity> ActivityController<T> count(Class<T> type, String... percents) {
        // Uptime is read before create, so each step is measured from the moment the counter
        // began.
        long start = SystemClock.uptimeMillis();
        // Only create is run, leaving the screen unshown, so its spin does not start while the
        // counter is checked.
        ActivityController<T> controller = Robolectric.buildActivity(type).create();
        for (int i = 0; i < percents.length; i++) {
            // Step i waits until 1500 × (i + 1) ms: "50%" is expected at 1500 ms and "100%" at
            // 3000 ms, the end of the 3 s counter.
            idleUntil(start, 1500 * (i + 1));
            assertEquals(percents[i], text(controller.get(), ResourceIds.Id.text_msg));
        }
        return controller;
    }

    /**
     * Shows the screen and runs its spin to the end.
     */
    private static <T extends Activity> T spin(ActivityController<T> controller) {
        // Frames have to run for the spin to advance, so the pause from setUp is lifted before the
        // screen is shown.
        ShadowChoreographer.setPaused(false);
        controller.visible();
        // Five seconds covers the 4 s spin, with room for the step that finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller.get();
    }

    @Test
    public void phoneStateTitleFollowsItsTypeAndBackCloses() {
        assertEquals("Garbage cleaning", text(phoneState("clean"), ResourceIds.Id.text_title));
        assertEquals("Memory acceleration", text(phoneState("accelerate"), ResourceIds.Id.text_title));
        MyPhoneStateFirstActivity other = phoneState(null);
        // With no "type" extra, the title stays empty.
        assertEquals("", text(other, ResourceIds.Id.text_title));
        other.findViewById(ResourceIds.Id.img_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void accelerationCountsToItsResultAndBackGoesToThePhoneState() {
        ActivityController<AccelerateFirstAct> controller = count(AccelerateFirstAct.class, "50%", "100%");
        AccelerateFirstAct progress = controller.get();
        // At 100%, nothing has been opened yet; the result screen is started only when the spin
        // ends.
        assertNull(shadowOf(app).getNextStartedActivity());
        spin(controller);
        assertTrue(progress.isFinishing());
        nextStarted(PhoneAccelerateResultAct.class);
        // The next intent is only checked by name, so a new result screen is built to read its
        // message.
        PhoneAccelerateResultAct result = Robolectric.buildActivity(PhoneAccelerateResultAct.class).setup().get();
        // Accepts any release from 200 to 399 MB.
        assertTrue(text(result, ResourceIds.Id.text_msg).matches("Memory release (2|3)\\d\\dMB"));
        result.findViewById(ResourceIds.Id.linear_claen).performClick();
        nextStarted(PhoneCleanFirstActivity.class);
        // The back button of a new result screen returns to the phone-state screen with type
        // "accelerate", as does the progress screen's back below.
        Robolectric.buildActivity(PhoneAccelerateResultAct.class).setup().get().findViewById(ResourceIds.Id.back).performClick();
        assertEquals("accelerate", nextStarted(MyPhoneStateFirstActivity.class).getStringExtra("type"));
        Robolectric.buildActivity(AccelerateFirstAct.class).setup().get().findViewById(ResourceIds.Id.back).performClick();
        assertEquals("accelerate", nextStarted(MyPhoneStateFirstActivity.class).getStringExtra("type"));
    }

    @Test
    public void cleaningEndsInItsResultWhichLeadsOnToAcceleration() {
        PhoneCleanFirstActivity progress = spin(count(PhoneCleanFirstActivity.class, "50%", "100%"));
        assertTrue(progress.isFinishing());
        nextStarted(CleanResultActivity.class);
        Robolectric.buildActivity(PhoneCleanFirstActivity.class).setup().get().findViewById(ResourceIds.Id.back).performClick();
        assertEquals("clean", nextStarted(MyPhoneStateFirstActivity.class).getStringExtra("type"));
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class).setup().get();
        assertTrue(text(result, ResourceIds.Id.text_msg).matches("Cleaning rubbish (2|3)\\d\\dMB"));
        result.findViewById(ResourceIds.Id.linear_booster).performClick();
        assertTrue(result.isFinishing());
        nextStarted(AccelerateFirstAct.class);
    }

    @Test
    public void leavingTheCleaningResultOpensTheSplashByTheConfiguredChance() {
        // A splash_percent of "100" makes leaving the result always open the splash; "0" below
        // opens nothing.
        app.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).edit().putString("splash_percent", "100").commit();
        Robolectric.buildActivity(CleanResultActivity.class).setup().get().onBackPressed();
        nextStarted(SplashNameActivity.class);
        app.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).edit().putString("splash_percent", "0").commit();
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class).setup().get();
        result.onBackPressed();
        assertTrue(result.isFinishing());
        // At 0%, back only finishes the result, so no intent is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOnPageBackButtonAndBackOpenCleaning() {
        LightScreenActivity light = Robolectric.buildActivity(LightScreenActivity.class).setup().get();
        // The back button and the system back both finish the page and open cleaning.
        light.findViewById(ResourceIds.Id.back).performClick();
        assertTrue(light.isFinishing());
        nextStarted(PhoneCleanFirstActivity.class);
        Robolectric.buildActivity(LightScreenActivity.class).setup().get().onBackPressed();
        nextStarted(PhoneCleanFirstActivity.class);
    }
}
