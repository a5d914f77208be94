/*
 * Lets a settings page ask its host to show another page by string key.
 */
package com.melrara.browser.activity.settings;

public interface FragmentSwitcher {
    void switchTo(String fragmentIndex);
}
