/*
 * Checks UrlUtils' URL tests and guessing, and that setting WebViewConfig's disabled flag makes
 * isValidUrl and isNetworkUrl return false and guessUrl return null.
 */
package com.elbebex.webviewsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elbebex.webviewsdk.webview_compats.UrlUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    @After
    public void enable() {
        // The flag lives on a shared singleton, so it is reset after every test to keep it from
        // staying set for other tests.
        WebViewConfig.getInstance().disabled = false;
    }

    @Test
    public void checksAndGuessesAddresses() {
        assertTrue(UrlUtils.isValidUrl("https://example.com/a?b=c"));
        assertFalse(UrlUtils.isValidUrl("just some words"));
        assertTrue(UrlUtils.isNetworkUrl("http://example.com"));
        assertFalse(UrlUtils.isNetworkUrl("file:///android_asset/page/home.html"));
        // A bare host gets an http scheme and a trailing slash.
        assertEquals("http://example.com/", UrlUtils.guessUrl("example.com"));
    }

    @Test
    public void disabledConfigTurnsEveryCheckOff() {
        WebViewConfig.getInstance().disabled = true;
        assertFalse(UrlUtils.isValidUrl("https://example.com"));
        assertFalse(UrlUtils.isNetworkUrl("https://example.com"));
        assertNull(UrlUtils.guessUrl("example.com"));
    }
}
