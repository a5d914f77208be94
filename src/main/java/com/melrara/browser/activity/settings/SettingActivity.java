/*
 * Hosts the settings pages in one container and swaps them by string key: it hides the previous
 * page, adds or shows the next one, and tracks which page is current. The main page is installed
 * in initView and receives the switcher so its rows can navigate. Back from the key, the title bar
 * or a 2021 event goes through handleBack, which returns to the main or about page or closes the
 * activity. An intent extra from=adv_invoke opens the ad-block page directly and makes back from
 * it finish the activity.
 */
package com.melrara.browser.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.view.TitleBarView;

public class SettingActivity extends BaseActivity {

    @Bind(R.id.tbv_setting)
    TitleBarView tbv_setting;

    /**
     * Pages are created lazily on first visit and kept for reuse. Only the developer page is
     * dropped again when it is left.
     */
    MainSettingFragment mainFragment  = null;
    DownloadSettingFragment downloadFragment = null;
    PrivacySettingFragment privacyFragment = null;
    AdBlockSettingFragment adBlockFragment = null;
    AboutFragment aboutFragment=null;
    DeveloperModeFragment developerFragment=null;
    /**
     * The page now visible. handleBack compares it by identity with the fields above to decide
     * where back leads.
     */
    Fragment currentFragment = null;

    /**
     * Key 1 is the main list, and keys 2 to 6 are download, privacy, ad-block, about and
     * developer. Each branch also sets the title bar text. An unrecognized or null key does
     * nothing.
     */
    FragmentSwitcher fragmentSwitcher = new FragmentSwitcher() {
        @Override
        public void switchTo(String fragmentIndex) {
            if (TextUtils.equals(fragmentIndex, "1")) {
                switchFragment(getMainFragment()).commit();
                tbv_setting.setTitle(getString(R.string.setting));
            } else if (TextUtils.equals(fragmentIndex, "2")) {
                if (downloadFragment == null) downloadFragment = new DownloadSettingFragment();
                switchFragment(downloadFragment).commit();
                tbv_setting.setTitle(getString(R.string.download_setting));
            } else if (TextUtils.equals(fragmentIndex, "3")) {
                if (privacyFragment == null) privacyFragment = new PrivacySettingFragment();
                switchFragment(privacyFragment).commit();
                tbv_setting.setTitle(getString(R.string.privacy_setting));
            } else if (TextUtils.equals(fragmentIndex, "4")) {
                switchFragment(getAdBlockFragment()).commit();
                tbv_setting.setTitle(getString(R.string.adblock));
            } else if(TextUtils.equals(fragmentIndex, "5")){
                if (aboutFragment==null)aboutFragment=new AboutFragment();
                switchFragment(aboutFragment).commit();
                tbv_setting.setTitle(getString(R.string.about));
            }else if(TextUtils.equals(fragmentIndex, "6")){
                if (developerFragment==null)developerFragment=new DeveloperModeFragment();
                switchFragment(developerFragment).commit();
                tbv_setting.setTitle(getString(R.string.dev_mode));
            }
        }
    };

    /**
     * Adds the fragment to R.id.settingmain, tagged with its class name, only on first use; later
     * switches reuse the already-added instance. currentFragment always becomes the target. Every
     * caller chains commit() on the returned transaction.
     */
    private FragmentTransaction switchFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.settingmain, fragment, fragment.getClass().getName());
        } else {
            ft.hide(currentFragment).show(fragment);
        }
        currentFragment = fragment;
        return ft;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Runs at creation and again from onNewIntent, so both a fresh launch and a reused
        // instance with from=adv_invoke land on the ad-block page.
        showAdBlockIfInvoked();
        EventReporter.trackEvent("lsbr_setttings_expo");
    }

    private void showAdBlockIfInvoked() {
        String from = getIntent().getStringExtra("from");
        if (TextUtils.equals("adv_invoke", from)) {
            switchFragment(getAdBlockFragment()).commit();
            tbv_setting.setTitle(getString(R.string.adblock));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    private MainSettingFragment getMainFragment() {
        if (mainFragment == null)
            mainFragment = new MainSettingFragment();
        return mainFragment;
    }

    private AdBlockSettingFragment getAdBlockFragment() {
        if (adBlockFragment == null)
            adBlockFragment = new AdBlockSettingFragment();
        return adBlockFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        // Uses replace rather than switchFragment, so whatever the container already holds is
        // replaced, and currentFragment is set by hand to match. Handing the switcher to the main
        // fragment is what lets its rows navigate.
        mainFragment = getMainFragment();
        mainFragment.settingSwitcher = fragmentSwitcher;
        getSupportFragmentManager().beginTransaction().replace(R.id.settingmain, mainFragment).commit();
        currentFragment = mainFragment;
        tbv_setting.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                handleBack();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed to handleBack, so sub-pages return to their
        // parent instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void handleBack() {
        // Example: from the about page opened normally, back switches to key 1; from the developer
        // page, it switches to key 5, the about page. If currentFragment matches none of these
        // fields, nothing happens.
        if (currentFragment == mainFragment) {
            onBackPressed();
        } else if (currentFragment == downloadFragment||
                currentFragment == privacyFragment||
                currentFragment == adBlockFragment||
                currentFragment==aboutFragment){
            // When the activity was opened for ad-block from outside, leaving a sub-page closes
            // the activity instead of returning to the main list.
            if (TextUtils.equals("adv_invoke", getIntent().getStringExtra("from"))) {
                finish();
            } else {
                fragmentSwitcher.switchTo("1");
            }
        }else if(currentFragment==developerFragment){
            // Switching first hides the developer page and makes about current, so removing the
            // developer page afterwards does not leave the container showing nothing.
            fragmentSwitcher.switchTo("5");
            // Removed and dropped so the next visit to the developer page builds a new fragment.
            getSupportFragmentManager().beginTransaction().remove(developerFragment).commit();
            developerFragment=null;
        }
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        // An event with id 2021 is handled like a back press before the base class sees it.
        if (eventInfo.getId()==2021){
            handleBack();
        }
        super.onEvent(eventInfo);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets showAdBlockIfInvoked and handleBack read the new from
        // extra.
        setIntent(intent);
        showAdBlockIfInvoked();
    }
}
