/*
 * Creates the tab card, web and tab list fragments on the host when the host does not already hold
 * them, and places each one into its own container in a hidden state. Each fragment gets its own
 * transaction, committed allowing state loss, so the three are queued in that order. The task
 * reads and writes BrowserFragmentHost fields directly, so it must run after the host constructor
 * has set fragmentManager.
 */
package com.melrara.browser.webcore;

import com.melrara.browser.R;
import com.melrara.browser.fragment.TabCardFragment;
import com.melrara.browser.fragment.TabListFragment;
import com.melrara.browser.fragment.WebFragment;

/**
 * fragment初始化任务.
 */
public final class FragmentSetupTask implements Runnable {
    final BrowserFragmentHost host;

    public FragmentSetupTask(BrowserFragmentHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (null == host.tabCardFragment) {
            host.tabCardFragment = new TabCardFragment();
        }
        // Replacing and hiding happen in one transaction, so the fragment is attached but never
        // drawn until other code shows it.
        host.fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_tab_container, host.tabCardFragment)
                .hide(host.tabCardFragment)
                .commitAllowingStateLoss();
        if (null == host.webFragment) {
            host.webFragment = new WebFragment();
        }
        host.fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_web_container, host.webFragment)
                .hide(host.webFragment)
                .commitAllowingStateLoss();
        if (null == host.tabListFragment) {
            host.tabListFragment = new TabListFragment();
        }
        host.fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_tab_list_container, host.tabListFragment)
                .hide(host.tabListFragment)
                .commitAllowingStateLoss();
    }
}
