/*
 * Sets AppSettings' language value or Robolectric's qualifiers, builds SplashActivity, and checks
 * the first locale of its configuration and the text of its agree button.
 */
package com.melrara.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melrara.browser.activity.SplashActivity;
import com.melrara.browser.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The language setting wraps every screen's context; a change restarts into the chosen locale. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @After
    public void followSystem() {
        // Value 0 is what the system-following test relies on, so it is restored after each test
        // to keep a chosen language from carrying over.
        AppSettings.getInstance().putIntSetting("language", 0);
    }

    private static Locale localeOf(Activity activity) {
        // The first locale of the activity's configuration is the one its wrapped context applies.
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenLanguageWrapsTheRestartedScreens() {
        // Settings 2, 3 and 4 map in order to these locales and to the agree texts below; each
        // round builds a new splash screen as the restarted app would.
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, new Locale("in", "ID")};
        String[] agree = {"同意并进入", "同意並進入", "Setuju dan masuk"};
        for (int i = 0; i < locales.length; i++) {
            // as the settings screen's restart confirmation stores it (on the settings screen)
            AppSettings.getInstance().putIntSetting("language", 2 + i);
            // the restarted app's screens come up in the chosen language, with its text
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(locales[i], localeOf(splash));
            assertEquals(agree[i], agreeText(splash));
        }
    }

    private static String agreeText(Activity splash) {
        return ((TextView) splash.findViewById(R.id.splash_btn)).getText().toString();
    }

    @Test
    public void followingTheSystemPicksItsCountry() {
        RuntimeEnvironment.setQualifiers("zh-rTW");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Locale.TRADITIONAL_CHINESE, localeOf(splash));
        assertEquals("同意並進入", agreeText(splash));
        // A system locale the app does not offer gives English.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals(Locale.ENGLISH, localeOf(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        // a system language change reaches the application's own resources through LocaleChangeReceiver
        RuntimeEnvironment.setQualifiers("in-rID");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling runs the receiver on the main looper before the application's locale is checked.
        idle();
        assertEquals(new Locale("in", "ID"),
                RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
    }
}
