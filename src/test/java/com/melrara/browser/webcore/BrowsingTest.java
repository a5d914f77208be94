package com.melrara.browser.webcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.search.SearchActivity;
import com.melrara.browser.activity.tab.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void addressTypedOnHomeLoadsInTab() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        idle();
        browser.findViewById(R.id.layout_search).performClick();
        idle();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("example.com");
        search.findViewById(R.id.tv_search_action).performClick();
        idle();
        WebView wv = (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
        assertEquals("http://example.com/", shadowOf(wv).getLastLoadedUrl());
    }
}
