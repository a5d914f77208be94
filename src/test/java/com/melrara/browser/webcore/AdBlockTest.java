/*
 * Robolectric test of ad blocking in the browser's WebView client: with the AdBlock setting on, a
 * request matching the shipped filter lists is intercepted and counted, an exception rule and a
 * request to the page's own host pass, the address bar's ad-block icon appears, and its popup adds
 * the site to the white list. The activity is built inside the test after the setting, counter and
 * white list have been reset; end tears the activity down and turns blocking off again, since
 * AppSettings persists across tests.
 */
package com.melrara.browser.webcore;

import static com.melrara.browser.webcore.BrowsingTest.idle;
import static com.melrara.browser.webcore.BrowsingTest.tabWebView;
import static com.melrara.browser.webcore.BrowsingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.dao.AdvBlockWhiteDao;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Page requests blocked by the shipped filter lists, the count, the per-site white list. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {

    /**
     * The page being browsed and an ad request on a different host that the filter lists are
     * expected to block.
     */
    private static final String PAGE = "https://news.example/";
    private static final String AD = "https://ads.example/banner.js";

    private ActivityController<BrowserActivity> controller;

    @After
    public void end() {
        // The activity is destroyed before the setting is cleared so that a later test builds its
        // own activity with blocking off.
        controller.pause().stop().destroy();
        AppSettings.getInstance().putBooleanSetting("AdBlock", false);
        idle();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void adRequestsBlockedCountedAndWhiteListed() {
        AppSettings.getInstance().putBooleanSetting("AdBlock", true);
        AppSettings.getInstance().setAdBlockCount(0);
        AdvBlockWhiteDao.getInstance().clear();
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity browser = controller.get();
        idle();
        // Event 1001 with the page URL is posted on the event bus; idling lets the activity handle
        // it before the current tab's WebView is read.
        EventBusUtils.postEvent(1001, PAGE, null);
        idle();
        WebView wv = tabWebView(browser);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The test drives the WebView client by hand, since no engine loads the page; this page
        // start begins loading the rules.
        client.onPageStarted(wv, PAGE, null);

        // The rules load in the background from the zipped list on the first page start.
        boolean[] blocked = {false};
        // Once one call returns a response, the leading blocked[0] stops any further calls, so
        // exactly one block is counted while waitFor polls, which the count check of 1 relies on.
        waitFor(() -> blocked[0] || (blocked[0] = client.shouldInterceptRequest(wv, AD) != null));
        assertEquals(1, AppSettings.getInstance().getAdBlockCount());
        idle();
        View icon = browser.findViewById(R.id.fl_address_bar_adblock);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // An @@ exception and a first-party page request pass.
        assertNull(client.shouldInterceptRequest(wv, "https://ads.example/allowed/x.js"));
        assertNull(client.shouldInterceptRequest(wv, "https://news.example/story.html"));

        // The icon's popup puts this site on the white list: its requests pass.
        icon.performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        popup.findViewById(R.id.dialog_adv_no_block).performClick();
        idle();
        assertNotNull(AdvBlockWhiteDao.getInstance().findByHostName("news.example"));
        // The page is started again before the ad request is tried, after the host was
        // white-listed.
        client.onPageStarted(wv, PAGE, null);
        assertNull(client.shouldInterceptRequest(wv, AD));

        // Blocking off lets all pass.
        AdvBlockWhiteDao.getInstance().clear();
        AppSettings.getInstance().putBooleanSetting("AdBlock", false);
        assertNull(client.shouldInterceptRequest(wv, AD));
        // The count stays at 1: the white-listed and unblocked requests above added nothing to it.
        assertEquals(1, AppSettings.getInstance().getAdBlockCount());
    }
}
