/*
 * Drives SplashActivity under Robolectric and checks its two start paths. On a first start it
 * shows the terms agreement and waits for the agree tap, which stores key_first_open and starts
 * BrowserActivity. Once that preference is set, the splash starts the browser with the agreement
 * hidden. The test plays the host's part: it reads the intent the splash asked for from its
 * shadow, builds the next activity with it, and advances the main looper's clock so delayed posts
 * run. The third test checks that both agreement links open AboutTermsActivity on their own pages
 * without accepting the agreement.
 */
package com.melrara.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.settings.AboutTermsActivity;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.view.RecommendView;
import com.melrara.browser.webcore.BrowserFragmentHost;
import com.melrara.browser.webcore.MixedWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The first start through the terms agreement to the home; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ActivityController<BrowserActivity> browser;

    @Before
    public void freshProcess() {
        // GlobalConfig is static and outlives a single test, so splashShow is cleared before each
        // one to start it as a new process would.
        GlobalConfig.splashShow = false;
    }

    @After
    public void closeBrowser() {
        // JUnit makes a new instance per test, so only the first test reaches this teardown with a
        // browser set.
        if (browser != null) {
            browser.pause().stop().destroy();
        }
    }

    private static void idle(int ms) {
        // idleFor moves the main looper's fake clock forward by ms and runs every task due in that
        // window, so delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 50 × 100 ms = 5 s of looper time for the activity the splash starts.
     * getNextStartedActivity removes the intent it returns, so each start is seen once. Returns
     * null if nothing starts in that time.
     */
    private Intent nextStarted(SplashActivity splash) {
        for (int i = 0; i < 50; i++) {
            idle(100);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void firstStartShowsAgreementThenHomeWithShortcuts() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_first_enter).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.iv_splash_start).getVisibility());
        assertTrue(((TextView) splash.findViewById(R.id.splash_first_content)).getText().toString()
                .contains(splash.getString(R.string.app_name)));
        // Before the agree tap, the splash must not have started anything yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.splash_btn).performClick();
        // The preference is checked right after the click, before any looper time passes, so it
        // has to be stored synchronously.
        assertTrue(PrefUtils.getBoolean("key_first_open"));
        Intent next = nextStarted(splash);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so the browser receives whatever extras the splash
        // put in it.
        browser = Robolectric.buildActivity(BrowserActivity.class, next).setup();
        BrowserActivity activity = browser.get();
        BrowserFragmentHost host = activity.webController;
        RecyclerView grid = (RecyclerView) ((RecommendView) activity.findViewById(R.id.recommend_view)).getChildAt(0);
        // Both the shortcut adapter and the first tab fill in later. Thread.sleep gives any real
        // worker threads time to finish, and idle then runs what they posted. There are at most
        // 100 rounds, about 2 s of sleep and 5 s of looper time.
        for (int i = 0; i < 100 && (grid.getAdapter().getItemCount() == 0 || host.tabManager.getTabCount() == 0); i++) {
            Thread.sleep(20);
            idle(50);
        }
        // ten seeded shortcuts and the "+" card
        assertEquals(11, grid.getAdapter().getItemCount());
        assertTrue(host.homeFragment.isVisible());
        assertNotNull(activity.findViewById(R.id.iv_home_logo));
        assertNotNull(activity.findViewById(R.id.rl_bottom_bar_home));
        assertNotNull(host.webFragment);
        assertNotNull(host.tabCardFragment);
        assertNotNull(host.tabListFragment);
        WebTab tab = host.tabManager.getCurrentTab();
        // The first tab shows the home page bundled in the app's assets.
        assertEquals("file:///android_asset/page/home.html", tab.webView.getUrl());
    }

    @Test
    public void laterStartGoesStraightToBrowser() {
        // Set before the splash is built, so onCreate takes the later-start path.
        PrefUtils.put("key_first_open", Boolean.TRUE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_first_enter).getVisibility());
        // The agreement is hidden, but the splash still starts the browser after its delay, so the
        // same polling applies.
        Intent next = nextStarted(splash);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTheTerms() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView links = splash.findViewById(R.id.splash_text_clickable);
        // The test assumes span 0 leads to the service terms and span 1 to the privacy guide,
        // matching pages[] and the titles checked below.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] pages = {"agreement", "privacy"};
        for (int i = 0; i < 2; i++) {
            // onClick is called directly, with no touch dispatch; the started intent is read
            // straight after.
            spans[i].onClick(links);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(AboutTermsActivity.class.getName(), intent.getComponent().getClassName());
            AboutTermsActivity terms = Robolectric.buildActivity(AboutTermsActivity.class, intent).setup().get();
            // The page title is taken as the second child of the terms title bar.
            TextView title = (TextView) ((android.view.ViewGroup) terms.findViewById(R.id.tbv_about_terms)).getChildAt(1);
            assertEquals(terms.getString(i == 0 ? R.string.software_service_terms : R.string.privacy_guide_terms),
                    title.getText().toString());
            MixedWebView web = (MixedWebView) ((android.view.ViewGroup) terms.findViewById(R.id.terms_content)).getChildAt(0);
            assertEquals("file:///android_asset/page/" + pages[i] + ".html", web.getUrl());
        }
        // Opening either terms page must leave the first-open flag unset.
        assertFalse(PrefUtils.getBoolean("key_first_open"));
    }
}
