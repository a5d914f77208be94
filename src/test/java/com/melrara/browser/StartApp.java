package com.melrara.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (README), not a test: runs the stand-in server and the app from its launcher
 * activity, follows the first run through the terms agreement to the home and saves a PNG of each
 * screen to target/screens/. It does the host's part (the user's tap, the activity the app asks for).
 * Run on its own: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        standin.StandInServer.get();
        SCREENS.mkdirs();

        // the launcher activity of the manifest, on a first run
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(300);
        save(splash, "1-agreement.png");

        // the user agrees; the logo animation then opens the browser
        splash.findViewById(R.id.splash_btn).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        save(splash, "2-splash.png");
        System.out.println("splash opened " + next);

        Activity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            idle(50);
        }
        save(browser, "3-home.png");
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
