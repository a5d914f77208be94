package com.melrara.browser.webcore;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.melrara.browser.R;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.fragment.HomeFragment;
import com.melrara.browser.fragment.TabCardFragment;
import com.melrara.browser.fragment.TabListFragment;
import com.melrara.browser.fragment.WebFragment;
import com.melrara.browser.utils.CommonUtils;

import java.util.HashMap;

/**
 * 主界面fragment宿主.
 */
public final class BrowserFragmentHost {

    /**
     * 最近一次操作时间.
     */
    public long lastActionTime = 0;
    public FragmentActivity activity;
    FragmentManager fragmentManager;
    public TabListFragment tabListFragment;
    public TabCardFragment tabCardFragment;
    public WebFragment webFragment;
    public TabManager tabManager;
    public HomeFragment homeFragment;
    /** The tab card or tab list fragment that event 2004 opens over the page; Back goes to it first. */
    public BaseFragment overlayFragment;
    /** Time of the last Back press that only warned (double-press exit). */
    public long lastBackPressTime = 0;
    /** Set when the browser exits (event 3003), so onPause saves no tab state. */
    public boolean exiting = false;
    public boolean homeShown = false;

    /**
     * Only the home fragment is attached here. FragmentSetupTask attaches the tab card, web and
     * tab list fragments to this host later.
     */
    public BrowserFragmentHost(FragmentActivity activityRef) {
        activity = activityRef;
        fragmentManager = activity.getSupportFragmentManager();
        tabManager = TabManager.getInstance(activity);
        if (null == homeFragment) {
            homeFragment = new HomeFragment();
        }
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_home_container, homeFragment)
                .commitAllowingStateLoss();

        // Reports 0 when the SIM country is CN and 1 otherwise. The double-brace map is an
        // anonymous HashMap subclass that keeps a reference to this host.
        EventReporter.trackEventWithParams("lsbr_simcard_country", new HashMap<String, String>(){{
            put("country", String.valueOf(CommonUtils.getSimCountry() == CommonUtils.Country.CN ? 0 : 1));
        }});
    }
}
