/*
 * Hosts the browser screen and routes app-wide events, keys, touches and lifecycle calls to a
 * BrowserFragmentHost and the shared TabManager. onCreate builds a fling detector, which
 * dispatchTouchEvent feeds, and keeps the launch intent. That intent becomes a URL event only when
 * event 2005 arrives or a new intent comes in, and it is dropped once handled. onEvent dispatches
 * on numeric event ids, and every id but 2011 is then passed on to the base class. onPause saves
 * each tab's web view state, index, count and titles for a later restore. onDestroy closes the
 * tabs, resets the global config and HTTP client, and disconnects the VPN agent.
 */
package com.melrara.browser.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import butterknife.Bind;

import co.mellevel.lib.VpnAgent;

import com.alibaba.fastjson.JSONArray;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.FileUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.fragment.WebFragment;
import com.melrara.browser.service.VpnConnectService;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.FileChooserUtils;
import com.melrara.browser.utils.SearchEngineUtils;
import com.melrara.browser.utils.WebViewCleaner;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.webcore.BrowserFragmentHost;
import com.melrara.browser.webcore.FragmentSetupTask;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.browser.webcore.TabRestoreTask;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;
import com.melrara.http.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class BrowserActivity extends BaseActivity {
    /**
     * Created in initView; holds the fragments, the tab manager and the back-press and exit state
     * that several methods here read and change.
     */
    BrowserFragmentHost webController;

    private FirebaseAnalytics analytics;

    /**
     * Built in onCreate and given every touch by dispatchTouchEvent.
     */
    private GestureDetector gestureDetector;

    @Bind(R.id.fragment_web_container)
    FrameLayout fragment_web_container;

    /**
     * Intent still waiting to be handled; handleIntent sets it to null, so each intent yields at
     * most one URL event.
     */
    private Intent intent;

    @Override
    public final void initView() {
        // onBackPressed, onPause, onResume and several onEvent cases read webController without a
        // null check, so this must have run before them.
        webController = new BrowserFragmentHost(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so a recognized fling still goes through normal view
        // dispatch and is not consumed here.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 100 are passed to the file chooser helper; the base class
        // still sees every result first.
        if (requestCode == 100) {
            FileChooserUtils.onFileChosen(this, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        BrowserFragmentHost host = webController;
        // Each handler gets the press in turn: overlay, then home, then web fragment. The first
        // that returns true stops the chain, and a null fragment is skipped.
        if ((host.overlayFragment == null || !host.overlayFragment.handleBackPressed())
                && (host.homeFragment == null || !host.homeFragment.handleBackPressed())
                && (host.webFragment == null || !host.webFragment.handleBackPressed())) {
            // A second back press within two seconds closes the browser
            if (System.currentTimeMillis() - host.lastBackPressTime > 2000L) {
                host.lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToast(host.activity, R.string.msg_exit_browser);
                return;
            }
            // Reached only on a press within 2000 ms of the stored time. E.g. a first press at
            // 10000 ms stores 10000 and shows the toast; a second press at 11500 ms is 1500 ms
            // later and lands here.
            EventReporter.trackEvent("lsbr_back_closeapp");
            host.activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);

        // A fling counts only with swipe-back enabled, a horizontal travel beyond two fifths of
        // the screen width, and more than 300 ms between the two events. A leftward fling posts
        // event 2002 and a rightward one posts 2001.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!settings.isBackBySwipe()) {
                    return false;
                }
                // Integer math: on a 1080 px wide screen the threshold is 1080 * 2 / 5 = 432. So
                // going from x 900 to x 400 (difference 500) qualifies as leftward if it lasts
                // over 300 ms.
                if ((e1.getX() - e2.getX()) > DisplayUtils.getScreenWidth() * 2 / 5
                        && Math.abs(e2.getEventTime() - e1.getEventTime()) > 300) {
                    EventBusUtils.postEvent(2002, null, null);
                    return true;
                } else if ((e1.getX() - e2.getX()) < -(DisplayUtils.getScreenWidth() * 2) / 5
                        && Math.abs(e2.getEventTime() - e1.getEventTime()) > 300) {
                    EventBusUtils.postEvent(2001, null, null);
                    return true;
                }
                return false;
            }
        });

        // Kept for a later event 2005 or onNewIntent rather than handled now.
        intent = getIntent();
        EventReporter.trackEvent("lsbr_active_user");
        EventReporter.trackEventWithParams("lsbr_app_open", new HashMap<String, String>() {
            {
                // Reports state 1 when there is no launch intent and 3 otherwise.
                put("state", String.valueOf(intent == null ? 1 : 3));
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroy() {
        // With clearExit set, the current tab's data is wiped before the tabs close, and before
        // super.onDestroy, whose WebFragment.onDestroy destroys the current web view. getCurrentTab
        // must return a tab here, because its web view is read without a check.
        if (settings.prefs.getBoolean("clearExit", false)) {
            WebTab tab = TabManager.getInstance(this).getCurrentTab();
            MixedWebView webView = tab.webView;
            WebViewCleaner.clearCache(webView);
            WebViewCleaner.clearHistory(webView);
            WebViewCleaner.clearFormData(webView);
            WebViewCleaner.clearWebStorage();
            WebViewCleaner.clearCookies(webView);
        }
        super.onDestroy();

        // Tabs are closed through the current instance before the static reference is dropped.
        TabManager.getInstance(this).closeAllTabs();
        TabManager.instance = null;
        // Saved tab history is kept only when restoring closed tabs is enabled; otherwise it is
        // cleared here.
        if (!AppSettings.getInstance().isRestoreClosed()) {
            TabManager.clearHistory();
        }
        GlobalConfig.reset();
        HttpClient.reset();
        HttpClient.release();
        // The VPN agent is disconnected on every destroy, whatever setting started it.
        VpnAgent.getInstance(BrowserActivity.this).disconnect();
    }

    @Override
    public void onEvent(EventInfo info) {
        // Dispatches on the event id; every id except 2011 goes on to super.onEvent at the end.
        switch (info.getId()) {
            case 2005:
                // Only a launch or new intent not yet handled produces a URL event.
                if (intent != null) {
                    handleIntent();
                }
                break;
            case 2008:
            case 2022:
                // Web settings are reapplied to each tab; null tabs and tabs still without a web
                // view are skipped.
                for (WebTab tab : webController.tabManager.tabs) {
                    if (tab != null && tab.webView != null) {
                        tab.applyWebSettings();
                    }
                }
                break;
            // An object equal to Integer 1 selects the list fragment; any other object, null
            // included, selects the card fragment.
            case 2004:
                // The tab style's fragment opens over the page; Back goes to it first.
                webController.overlayFragment = Integer.valueOf(1).equals(info.getObj())
                        ? webController.tabListFragment : webController.tabCardFragment;
                break;
            case 2011:
                webController.tabManager.resumeAllTabs();
                // This early return makes 2011 the one id not passed on to super.onEvent.
                return;
            case 2015:
                // Only an explicit Boolean false hides the bar; a null or non-Boolean object keeps
                // the default of true.
                boolean show = true;
                if (info.getObj() != null
                        && info.getObj() instanceof Boolean
                        && !(boolean) info.getObj()) {
                    show = false;
                }
                int bottomMargin = 0;
                FrameLayout.LayoutParams lp;
                // The bottom margin is zero only in fullscreen with show true; otherwise it is the
                // bottom bar height. E.g. fullscreen with obj false still reserves the bar's
                // height.
                if (AppSettings.getInstance().isFullscreen() && show) {
                    lp = (FrameLayout.LayoutParams) fragment_web_container.getLayoutParams();
                } else {
                    lp = (FrameLayout.LayoutParams) fragment_web_container.getLayoutParams();
                    bottomMargin = ColorUtils.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
                }
                lp.bottomMargin = bottomMargin;
                // The margin is changed on the existing params object in place, so a layout
                // request is needed for it to take effect.
                fragment_web_container.requestLayout();
                break;
            case 3003:
                // Setting exiting makes onPause skip saving tab state while the activity finishes.
                webController.exiting = true;
                TabManager.clearHistory();
                webController.activity.finish();
                break;
            case 3005:
                // Confirming exits privacy mode through GlobalConfig; cancelling only dismisses
                // the dialog.
                new CustomDialog.Builder(BrowserActivity.this)
                    .setTitle(R.string.home_privacy_mode)
                    .setMessage(R.string.home_privacy_dialog_exit_dec)
                    .setConfirmButtonColor(ColorUtils.getColor(R.color.base_theme_color))
                    .setConfirmButton(R.string.base_exit, new CustomDialog.OnDialogConfirmClickListener() {
                        @Override
                        public void confirm(CustomDialog dialog) {
                            dialog.dismiss();
                            GlobalConfig.exitPrivacyMode();
                        }
                    }).setCancleButton(R.string.base_cancel, new CustomDialog.OnDialogCancleClickListener() {
                        @Override
                        public void cancle(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    }).setGravity(Gravity.CENTER).create().show();
                break;
            case 3006:
                CommonUtils.killAppProcess();
                break;
            case 4001:
                BrowserFragmentHost host = webController;
                // Both tasks go to the main handler, and the restore task is delayed 200 ms, so it
                // runs after the setup task posted just before it.
                BrowserApp.getMainHandler().post(new FragmentSetupTask(host));
                BrowserApp.getMainHandler().postDelayed(new TabRestoreTask(host), 200L);
                if (AppSettings.getInstance().isStartAppOpenVpn()) {
                    // The VPN service is started, with extra from=4, only when connecting at
                    // startup is enabled.
                    Intent vpnIntent = new Intent(host.activity, VpnConnectService.class);
                    vpnIntent.putExtra("from", 4);
                    host.activity.startService(vpnIntent);
                }
                // Stored as false on every 4001 event, whether or not the VPN was started.
                PrefUtils.put("key_vpn_auto_connect_tips", Boolean.FALSE);
                break;
            default:
                break;
        }
        super.onEvent(info);
    }

    /**
     * Turns the pending intent into event 1001 with a URL, then drops it so it is not handled
     * twice.
     */
    private void handleIntent() {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String url = null;
        Uri uri = intent.getData();

        // For a web search, URLUtil.composeSearchUrl puts the query in place of the %s placeholder
        // in the search engine's template.
        if (action != null && action.equals(Intent.ACTION_WEB_SEARCH)) {
            String template = SearchEngineUtils.getSearchUrlTemplate();
            url = URLUtil.composeSearchUrl
                    (intent.getStringExtra(SearchManager.QUERY), template, "%s"
                    );
            EventBusUtils.postEvent(1001, url, null);
        } else if (uri != null) {
            url = uri.toString();
            EventBusUtils.postEvent(1001, url, null);
        }
        intent = null;
    }

    /**
     * Volume keys scroll the page only off the home page, and only with a visible web fragment
     * whose web view is shown and scroll-by-volume turned on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebTab tab = TabManager.getInstance(this).getCurrentTab();
        if (tab != null && tab.isHomePage()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // startTracking lets a held volume key reach onKeyLongPress.
            event.startTracking();
            // Only the first down event is handled here; repeats with a count above 0 go to
            // super.onKeyDown.
            if (event.getRepeatCount() == 0) {
                if (webController.webFragment != null && !webController.webFragment.isHidden()) {
                    WebFragment webFragment = webController.webFragment;
                    if (webFragment.webView != null && webFragment.webView.isShown()
                            && webFragment.settings.isScrollByVolume()) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                webFragment.webView.pageUp(false);
                                break;
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                webFragment.webView.pageDown(false);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                }
                // When scrolling does not apply, false is returned without calling
                // super.onKeyDown.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        WebTab tab = TabManager.getInstance(this).getCurrentTab();
        if (tab != null && tab.isHomePage()) {
            return super.onKeyLongPress(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // flag records whether the long press scrolled the page. If it did, the event is
            // consumed; otherwise super handles it. The checks match onKeyDown, but pageDown and
            // pageUp get true here.
            boolean flag = false;
            if (webController.webFragment != null && !webController.webFragment.isHidden()) {
                WebFragment webFragment = webController.webFragment;
                if (webFragment.webView != null && webFragment.webView.isShown()
                        && webFragment.settings.isScrollByVolume()) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        webFragment.webView.pageDown(true);
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        webFragment.webView.pageUp(true);
                    }
                    flag = true;
                }
            }
            if (flag) {
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces any intent still pending and handles it at once, without waiting for event
        // 2005.
        this.intent = intent;
        handleIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        BrowserFragmentHost host = webController;
        // Skipped while exiting after event 3003. Saving happens only when restoring closed tabs
        // is on, at least one tab exists and privacy mode is off.
        if (!host.exiting && host.tabManager != null) {
            TabManager tabManager = host.tabManager;
            if (AppSettings.getInstance().isRestoreClosed() && tabManager.tabs.size() != 0
                    && !GlobalConfig.isPrivacyMode()) {
                try {
                    // Save each tab's web view state so the tabs can be restored later
                    List<Bundle> states = new ArrayList<>();
                    for (WebTab tab : tabManager.tabs) {
                        MixedWebView webView = tab.webView;
                        Bundle bundle = null;
                        if (webView != null) {
                            if (webView.webView != null) {
                                IWebView compatWebView = webView.webView;
                                bundle = new Bundle();
                                compatWebView.saveState(bundle);
                            }
                        }
                        // A null entry keeps each state at its tab's index. E.g. tabs [a, b
                        // without a web view, c] give [Ba, null, Bc]; files 0 and 2 are written
                        // and file 1 is left as it was.
                        states.add(bundle);
                    }
                    for (int i = 0; i < states.size(); i++) {
                        Bundle bundle = states.get(i);
                        if (bundle != null) {
                            // The history directory is created only when there is a state to
                            // write.
                            if (!TabManager.historyFile.exists()) {
                                TabManager.historyFile.mkdirs();
                            }
                            File file = FileUtils.getChildFile(TabManager.historyFile, String.valueOf(i));
                            // An empty bundle never overwrites an existing file, but it is written
                            // when no file exists yet.
                            if (!file.exists() || bundle.size() != 0) {
                                // The bundle is marshalled through a Parcel into the file's bytes,
                                // and the Parcel is recycled after writing.
                                Parcel parcel = Parcel.obtain();
                                parcel.writeParcelable(bundle, 0);
                                FileUtils.writeBytes(file, parcel.marshall());
                                parcel.recycle();
                            }
                        }
                    }
                    // Index, count and titles go to prefs; the titles are stored as a JSON array
                    // string in tab order.
                    PrefUtils.put("tab_index", Integer.valueOf(tabManager.currentIndex));
                    PrefUtils.put("tab_count", Integer.valueOf(tabManager.getTabCount()));
                    JSONArray array = new JSONArray();
                    for (WebTab tab : tabManager.tabs) {
                        array.add(tab.getDisplayTitle());
                    }
                    PrefUtils.put("tab_title", array.toJSONString());
                } catch (Exception e) {
                    // Any failure while saving is logged, and the saved history is then cleared
                    // through TabManager.clearHistory.
                    LogUtils.logException(e);
                    TabManager.clearHistory();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes every tab each time the activity returns to the foreground; tabManager is read
        // without a null check.
        webController.tabManager.resumeAllTabs();
    }

}
