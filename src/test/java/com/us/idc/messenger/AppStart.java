/*
 * Runs the whole app start under Robolectric and only prints what it finds. Two messenger packages
 * are installed and the service is started through AppHost. Then the launcher activity is resolved
 * from the package manager and set up. After the splash's 4 s, AppHost.startNext repeatedly turns
 * the last requested intent into a set-up activity. Each of these activities is passed to print,
 * until no activity is waiting.
 */
package com.us.idc.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its user would, under Robolectric: the application from the manifest, the
 * launcher activity, the splash run out, and each screen that opens after it, printed with its
 * visible texts. MainActivity is also written to target/MainActivity.png. It asserts nothing:
 * run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * A depth-first walk that drops a whole subtree when its root is not shown or has no visible
     * rectangle on screen, so hidden children are never listed.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(Activity activity) throws Exception {
        // Idles first so that text posted during setup is in the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
        if (activity.getClass().getSimpleName().equals("MainActivity")) {
            // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier
            // fixes. The NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory in which the test runs.
            File png = new File("target/MainActivity.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   written to " + png.getAbsolutePath());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppHost.install("com.whatsapp", "WhatsApp");
        AppHost.install("org.telegram.messenger", "Telegram");
        AppHost.startService();
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        print(splash);
        // 4000 ms matches the first-launch wait of the splash, after which it asks for the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Each screen that is started may ask for another; the loop ends when startNext finds no
        // intent.
        for (Activity next = AppHost.startNext(); next != null; next = AppHost.startNext()) {
            print(next);
        }
    }
}
