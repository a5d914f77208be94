/*
 * Hosts the current tab's web view inside a pull-to-refresh container beneath an address bar, and
 * drives it mostly through numbered event-bus messages dispatched in onEvent. Navigation, reload,
 * tab switching and fullscreen changes arrive as events, and several handlers post further events,
 * so one message can start a chain (going back, then loading the home page and hiding this
 * fragment). The webView field is not fixed: each tab-switch event points it at whatever the tab
 * manager reports as current, and pause, resume and destroy act only on that instance. Side
 * features include video detection and download, page saving, ad-block whitelist editing and VPN
 * prompts.
 */
package com.melrara.browser.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import co.mellevel.lib.VpnAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bluefay.log.ExceptionReporter;
import com.elbebex.webviewsdk.webview_compats.IValueCallback;
import com.elbebex.webviewsdk.webview_compats.IWebHistoryItem;
import com.elbebex.webviewsdk.webview_compats.UrlUtils;
import com.melrara.api.ApiHolder;
import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.api.utils.SystemInfoUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.activity.settings.SettingActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.activity.tab.SaveImagePermissionCallback;
import com.melrara.browser.activity.tab.SaveWebPagePermissionCallback;
import com.melrara.browser.activity.vpn.VPNContainerActivity;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.AdvBlockWhite;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.dao.AdvBlockWhiteDao;
import com.melrara.browser.service.VpnConnectService;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.PermissionUtils;
import com.melrara.browser.utils.UrlParser;
import com.melrara.browser.view.AddressBar;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.view.dialog.DialogListItem;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.util.TouchAreaUtils;
import com.melrara.framework.util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WebFragment extends BaseFragment {

    @Bind(R.id.address_bar)
    AddressBar address_bar;
    private TabManager tabManager;
    /**
     * Kept in a field because the dialog's own button listeners are created before
     * builder.create() and need a reference to dismiss it.
     */
    AlertDialog downloadDialog;
    @Bind(R.id.layout_webview_container)
    FrameLayout frameLayout;
    @Bind(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.iv_web_fullscreen)
    ImageView iv_web_fullscreen;
    /**
     * Stays null until a tab-switch event (case 2005) assigns the current tab's view. Most
     * handlers dereference it without a check and so rely on that event having run first, while
     * onDestroy, onPause and onResume check for null.
     */
    public MixedWebView webView = null;
    /**
     * Non-null only while the VPN permission dialog exists; the dismiss listener and
     * onHiddenChanged clear it, and case 1012 checks it so a second dialog is never stacked on the
     * first.
     */
    CustomDialog vpnPermissionDialog = null;
    /**
     * Tag put on the auto-VPN tips view so it can be found inside frameLayout, both to avoid
     * adding it twice and to remove it when the fragment is hidden.
     */
    private final String autoVpnTipsTag = "autoVpnTips";
    /**
     * Slide-out animation for the tips view; it is built only after the view has been laid out, so
     * the delayed start checks it for null.
     */
    ObjectAnimator tipsAnimator = null;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public final void initView(View root) {
        // Must be set before onEvent runs, because most handlers read the current tab through it.
        tabManager = TabManager.getInstance(getActivity());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventReporter.trackEvent("lsbr_pullmenu_refresh");
                // The webView field is read when the pull happens, so the refresh reloads
                // whichever tab is current then, not the one present when the listener was
                // created.
                webView.reload();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.blue_color);
        // Pull-to-refresh starts enabled only if the user setting allows it; after that the
        // gesture detector turns it on or off for each touch.
        swipeRefreshLayout.setEnabled(settings.isSwipeRefresh());
    }

    @Override
    public final void showFragment() {
        super.showFragment();
        // In fullscreen mode this posts the fullscreen event with a null payload, which case 2015
        // treats as hide, so the address bar is hidden again whenever the fragment is shown.
        if (AppSettings.getInstance().isFullscreen()) {
            EventBusUtils.postEvent(2015, null, null);
        }
        EventBusUtils.postEvent(3002, HomeFragment.class.getName(), null);
    }

    @Override
    public final boolean handleBackPressed() {
        if (!isHidden()) {
            // When visible, back either steps the page back or closes a tab that came from a link
            // or a new window, and the rest of the work happens in the events handled by onEvent.
            if (webView.canGoBack()) {
                EventBusUtils.postEvent(2001, null, null);
            } else {
                boolean closeTab = false;
                WebTab tab = tabManager.getCurrentTab();
                if (tab != null && (tab.fromLink || tab.windowTagged)) {
                    closeTab = true;
                    // The tab is closed before 2005 is posted, so the 2005 handler picks up the
                    // tab that became current after the close.
                    tabManager.closeCurrentTab();
                }
                // If no tab was closed, 2001 finds that the view still cannot go back and posts
                // 2003, which loads the home page and hides this fragment unless the view is
                // already on the home page.
                EventBusUtils.postEvent(closeTab ? 2005 : 2001, null, null);
            }
            // firstShown ends up false after a press handled while visible and true for a press
            // that arrives while hidden; the superclass then decides the return value.
            firstShown = false;
        } else {
            firstShown = true;
        }
        return super.handleBackPressed();
    }

    @Override
    public final void hideFragment() {
        super.hideFragment();
        // Guarded because the bound views are null outside the bind and unbind window.
        if (address_bar != null) {
            address_bar.showAdBlockIcon(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @OnClick(R.id.iv_web_fullscreen)
    public void onClick(View view) {
        if (view.getId() == R.id.iv_web_fullscreen) {
            // Posts the fullscreen event with Boolean.FALSE, which case 2015 treats as show, so
            // tapping the icon brings back the address bar and hides the icon.
            EventBusUtils.postEvent(2015, null, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // Only the view attached last is destroyed here; views of other tabs are not touched
            // by this fragment.
            webView.destroy();
        }
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        super.onEvent(eventInfo);
        switch (eventInfo.getId()) {
            case 1001: {
                // An empty result from guessUrl skips the VPN check, the address text and the
                // load, but showFragment still runs.
                String url = UrlUtils.guessUrl(eventInfo.getMsg());
                if (!TextUtils.isEmpty(url)) {
                    // The VPN check runs before loadUrl so it can act on the URL before the
                    // request starts.
                    CommonUtils.checkVpnRequired(url);
                    address_bar.setText(url);
                    webView.loadUrl(url);
                }
                showFragment();
                break;
            }
            case 1002:
                webView.reload();
                break;
            case 1003:
                webView.stopLoading();
                stopRefresh();
                break;
            case 1004:
                if (!TextUtils.isEmpty(eventInfo.getMsg())) {
                    address_bar.setText(eventInfo.getMsg());
                }
                break;
            case 1007: {
                // The payload must be an Integer progress value; reaching 100 also ends the
                // refresh spinner.
                Integer progress = (Integer) eventInfo.getObj();
                address_bar.setProgress(progress);
                if (progress == 100 ) {
                    stopRefresh();
                }
                break;
            }
            case 1008:
                stopRefresh();
                break;
            case 2001: {
                if (webView == null) {
                    break;
                }
                // Trace: if the previous history entry is the home page, 2003 is posted with that
                // URL, so the 2003 handler sees it is already home, skips the load and only hides
                // this fragment.
                if (webView.canGoBack()) {
                    IWebHistoryItem historyItem = webView.goBack();
                    if ("file:///android_asset/page/home.html".equals(historyItem.getUrl())) {
                        EventBusUtils.postEvent(2003, "file:///android_asset/page/home.html", null);
                    } else {
                        // The address bar shows the entry's title, or its URL when the title is
                        // empty, and the fragment is made visible for the page reached.
                        EventBusUtils.postEvent(1004,
                                TextUtils.isEmpty(historyItem.getTitle()) ? historyItem.getUrl(): historyItem.getTitle(), null);
                        showFragment();
                    }
                } else {
                    WebTab tab = tabManager.getCurrentTab();
                    // Tabs opened from a link or as a new window are closed instead of going home,
                    // and 2005 then switches to the next current tab.
                    if (tab != null && (tab.fromLink || tab.windowTagged)) {
                        tabManager.closeCurrentTab();
                        EventBusUtils.postEvent(2005, null, null);
                    } else {
                        // With nowhere to go back and not on the home page, 2003 is posted without
                        // a message, so it checks the current URL, loads home and hides; on the
                        // home page nothing happens.
                        if (!"file:///android_asset/page/home.html".equals(webView.getUrl())) {
                            EventBusUtils.postEvent(2003, null, null);
                        }
                    }
                }
                break;
            }
            case 2002: {
                // Mirrors the back handling; when the view cannot go forward, nothing is posted.
                if (webView.canGoForward()) {
                    IWebHistoryItem historyItem = webView.goForward();
                    if ("file:///android_asset/page/home.html".equals(historyItem.getUrl())) {
                        EventBusUtils.postEvent(2003, "file:///android_asset/page/home.html", null);
                    } else {
                        EventBusUtils.postEvent(1004,
                                TextUtils.isEmpty(historyItem.getTitle()) ? historyItem.getUrl(): historyItem.getTitle(), null);
                        showFragment();
                    }
                }
                break;
            }
            case 2003: {
                // The message, when given, names the URL being left; otherwise the view's current
                // URL is used. Home is loaded only if that URL is not already home, and the
                // fragment is hidden either way.
                String url = TextUtils.isEmpty(eventInfo.getMsg()) ? webView.getUrl() : eventInfo.getMsg();
                if (!"file:///android_asset/page/home.html".equals(url)) {
                    webView.loadUrl("file:///android_asset/page/home.html");
                }
                hideFragment();
                break;
            }
            case 2005: {
                MixedWebView webView = this.tabManager.getCurrentTab().webView;
                // Swapping empties the container and adds the new view at MATCH_PARENT (-1) in
                // both directions, so only one web view is attached at a time.
                if (webView != this.webView) {
                    this.webView = webView;
                    if (this.tabManager.getCurrentTab() != null
                            && !TextUtils.isEmpty(this.tabManager.getCurrentTab().getDisplayTitle())) {
                        this.address_bar.setText(this.tabManager.getCurrentTab().getDisplayTitle());
                    }
                    frameLayout.removeAllViews();
                    frameLayout.addView(this.webView, new FrameLayout.LayoutParams(-1, -1));
                }

                // Every touch counts as a click and is also fed to the gesture detector; when the
                // detector returns true the touch is consumed and the web view does not handle it.
                this.webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.performClick();
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                // The local here is the current tab's view, which after the swap above is the same
                // object as the field.
                address_bar.setMixedWebView(webView);
                address_bar.setText(tabManager.getCurrentTab().getDisplayTitle());
                address_bar.setProgress(this.webView.getProgress());
                // A tab that already finished loading would otherwise leave the spinner running,
                // because no 100% progress event will arrive for it.
                if (this.webView.getProgress() == 100) {
                    stopRefresh();
                }
                WebTab currentTab = tabManager.getCurrentTab();
                String url1 = this.webView.getUrl();
                // The fragment stays visible for tabs from a link or a new window, or for any
                // non-empty, non-home URL; a fresh tab on the home page with neither flag set
                // hides it.
                boolean showAdv = currentTab.windowTagged || currentTab.fromLink
                        || (!TextUtils.isEmpty(url1) && !"file:///android_asset/page/home.html".equals(url1));
                if (showAdv) {
                    showFragment();
                } else {
                    hideFragment();
                }
                break;
            }
            case 2015: {
                // only an explicit Boolean.FALSE keeps the address bar visible
                boolean hideAddressBar = !(eventInfo.getObj() instanceof Boolean) || (Boolean) eventInfo.getObj();
                // Example: fullscreen on with a null payload (from showFragment) hides the bar and
                // shows the exit icon; with fullscreen off the bar is always shown, whatever the
                // payload.
                if (AppSettings.getInstance().isFullscreen() && hideAddressBar) {
                    address_bar.setVisibility(View.GONE);
                    iv_web_fullscreen.setVisibility(View.VISIBLE);
                } else {
                    address_bar.setVisibility(View.VISIBLE);
                    iv_web_fullscreen.setVisibility(View.GONE);
                }
                break;
            }
            case 1012:
                // VpnService.prepare returns an Intent when the user has not yet given VPN
                // consent; then a confirmation dialog is shown after 100 ms. Otherwise the connect
                // service is started directly, unless it is already running.
                if (VpnService.prepare(ApiHolder.getInstance().context) != null) {
                    BrowserApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable runs later on the main handler, so it first checks that
                            // the activity still exists and is not finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (vpnPermissionDialog == null) {
                                    vpnPermissionDialog = new CustomDialog.Builder(getContext())
                                            .setView(ColorUtils.inflate(R.layout.dialog_webpage_require_view))
                                            .setConfirmButton(R.string.web_dialog_confirm_text, new CustomDialog.OnDialogConfirmClickListener() {
                                                @Override
                                                public void confirm(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(WebFragment.this.getActivity(), VpnConnectService.class);
                                                    // The extra value 3 is the same value case 2034
                                                    // compares with VpnConnectService.connectSource
                                                    // before showing its tips.
                                                    intent.putExtra("from", 3);
                                                    WebFragment.this.getActivity().startService(intent);
                                                    EventReporter.trackEvent("lsbr_whitevpn_permissionok");
                                                }
                                            }).setCancleButton(R.string.base_cancel, null)
                                            .setGravity(Gravity.CENTER)
                                            .setCanceledOnTouchOutside(false)
                                            .setOnDialogDismissListener(new CustomDialog.OnDialogDismissListener() {
                                                @Override
                                                public void onDismiss(CustomDialog dialog) {
                                                    vpnPermissionDialog = null;
                                                }
                                            }).create();
                                    vpnPermissionDialog.show();
                                    EventReporter.trackEvent("lsbr_whitevpn_permission");
                                }
                            }
                        }
                    }, 100);
                } else {
                    if (!SystemInfoUtils.isServiceRunning(VpnConnectService.class.getName())) {
                        Intent intent = new Intent(getActivity(), VpnConnectService.class);
                        intent.putExtra("from", 3);
                        getActivity().startService(intent);
                    }
                }
                break;
            // 显示视频内置下载
            case 2014: {
                // The wifi-only preference defaults to true; the warning appears only when it is
                // on, a network is connected and that network is not wifi, otherwise detection
                // runs straight away with wifiOnly false.
                final boolean wifiRequired = DownloadPrefs.getBoolean(getActivity(), "WIFI_REQUIRED", true);
                if (wifiRequired && isConnected(getActivity())
                        && com.liulishuo.filedownloader.util.FileDownloadUtils.isNetworkNotOnWifiType()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View customView = LayoutInflater.from(getActivity()).inflate(R.layout.download_data_network_dialog, null, false);
                    builder.setView(customView);
                    TextView tvMessage = (TextView) customView.findViewById(R.id.message);
                    tvMessage.setText(getActivity().getString(R.string.tips_data_network_message_without_size));
                    // not alert checkbox
                    final CheckBox cbNotAlert = (CheckBox) customView.findViewById(R.id.cb_not_alert);
                    TouchAreaUtils.expandTouchArea(cbNotAlert);
                    customView.findViewById(R.id.tv_not_alert).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping the label toggles the checkbox, so taps on the text count as
                            // well as taps on the box.
                            cbNotAlert.setChecked(!cbNotAlert.isChecked());
                        }
                    });
                    customView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();
                            // Cancel still runs detection but passes true, so any download started
                            // from it is marked wifi-only.
                            detectVideos(true);
                        }
                    });
                    customView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();
                            boolean checked = cbNotAlert.isChecked();
                            if (checked) {
                                // With the box ticked, the preference is cleared so later
                                // detections skip this dialog and go straight to detection.
                                DownloadPrefs.putBoolean(getContext(), "WIFI_REQUIRED", false);
                            }
                            detectVideos(false);
                        }
                    });

                    downloadDialog = builder.create();
                    downloadDialog.show();
                    // Applied after show because the dialog's window exists only once it is shown.
                    CommonUtils.setDialogLayout(downloadDialog);
                } else {
                    detectVideos(false);
                }
                break;
            }
            // 保存网页
            case 2012: {
                final WebTab tab = this.tabManager.getCurrentTab();
                String path = eventInfo.getMsg();
                // Needs both a current tab and a non-empty target path from the message; otherwise
                // nothing happens.
                if (tab == null || TextUtils.isEmpty(path)) {
                    break;
                }

                if (tab.webView != null) {
                    final Context context = tab.webView.getContext();
                    // The web view's context is cast to Activity for the permission request, so
                    // the view must have been created with an activity context.
                    PermissionUtils.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new SaveImagePermissionCallback(tab, context, path));
                }
                break;
            }
            case 2013: {
                final WebTab tab1 = this.tabManager.getCurrentTab();
                if (tab1 == null) {
                    break;
                }
                if (tab1.webView != null) {
                    final Context context = tab1.webView.getContext();
                    // The name is the tab's display title plus .mht inside the default download
                    // folder; for example a title of News gives News.mht there.
                    final String fileName = tab1.getDisplayTitle() + ".mht";
                    final String filePath = DownloadPrefs.getDefaultDownloadPath(context)
                            + File.separator + fileName;
                    final String url = tab1.webView.getUrl();
                    PermissionUtils.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new SaveWebPagePermissionCallback(tab1, context, fileName, url, filePath));
                }
                break;
            }

            case 3004:
                // Every tab is closed and a single home tab opened before the address bar
                // refreshes its privacy indicator.
                this.tabManager.closeAllTabs();
                this.tabManager.newTab("file:///android_asset/page/home.html");
                if (address_bar != null) {
                    address_bar.updatePrivacyMode();
                }
                break;
            case 2029:
            case 2031:
                if (address_bar != null) {
                    // Both events only refresh the VPN indicator in the address bar.
                    address_bar.updateVpnMode();
                }
                break;
            case 2033: {
                final MixedWebView webView = TabManager.getInstance(getActivity()).getCurrentTab().webView;
                if (webView != null) {
                    // The view is paused with its cache off, and 1 s later it is resumed and 1002
                    // is posted; that reload acts on the webView field, not on the captured local.
                    webView.setCacheEnabled(false);
                    webView.pause();

                    BrowserApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                webView.resume();
                                EventBusUtils.postEvent(1002, null, null);
                            }
                        }
                    }, 1000);
                }

                break;
            }
            case 2016:
                if (address_bar != null) {
                    // These two events only show or hide the ad-block icon; hideFragment also
                    // hides it.
                    address_bar.showAdBlockIcon(true);
                }
                break;
            case 1000:
                if (address_bar != null) {
                    address_bar.showAdBlockIcon(false);
                }
                break;
            case 2025: {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_adv_block_popup, null);
                TextView tvWhiteList = (TextView) dialogView.findViewById(R.id.dialog_adv_no_block);
                final MixedWebView webViewSecure = TabManager.getInstance(getActivity()).getCurrentTab().webView;
                String url = webViewSecure.getUrl();
                // The host of the current page is the whitelist key; the lookup result is captured
                // here and reused by the click handler.
                final String host = Uri.parse(url).getHost();
                final AdvBlockWhite white = AdvBlockWhiteDao.getInstance().findByHostName(host);
                // An existing entry changes the item text to the removal wording.
                if (white != null && white.getHostName() != null) {
                    tvWhiteList.setText(ColorUtils.getResources().getString(R.string.adv_white_list_remove_one));
                }
                builder.setView(dialogView);
                final CustomDialog dialog = builder.create();
                tvWhiteList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty host does nothing and leaves the dialog open; otherwise the
                        // entry is inserted if none was found when the dialog opened, or removed
                        // by id, and the page reloads so the new rule applies.
                        if (!TextUtils.isEmpty(host)) {
                            dialog.dismiss();
                            if (white == null) {
                                AdvBlockWhite advBlockWhite = new AdvBlockWhite();
                                advBlockWhite.setHostName(host);
                                AdvBlockWhiteDao.getInstance().insert(advBlockWhite);
                                ToastUtils.showToast(ApiHolder.getInstance().context, R.string.adv_white_list_add_one_success);
                                webViewSecure.reload();
                            } else {
                                AdvBlockWhiteDao.getInstance().removeById(white.getId());
                                ToastUtils.showToast(ApiHolder.getInstance().context, R.string.adv_white_list_remove_one_success);
                                webViewSecure.reload();
                            }
                        }
                    }
                });
                TextView tv = (TextView)dialogView.findViewById(R.id.dialog_adv_go_settings);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getContext(), SettingActivity.class);
                        // The from extra tells SettingActivity where it was opened from.
                        intent.putExtra("from", "adv_invoke");
                        startActivity(intent);
                    }
                });
                dialog.show();
                break;
            }
            case 2034:
                if (tabManager != null && tabManager.getCurrentTab() != null) {
                    // Tips appear only while the VPN agent reports connected, no tips view is
                    // already attached and the tips preference has not been set.
                    if (VpnAgent.getInstance(getActivity()).isConnected()
                            && frameLayout.findViewWithTag(autoVpnTipsTag) == null
                            && !PrefUtils.getBoolean("key_vpn_auto_connect_tips", false)) {
                        // The preference is set before the source and home-page check, so the tips
                        // are offered at most once, even when that check then skips showing them.
                        PrefUtils.put("key_vpn_auto_connect_tips", Boolean.TRUE);
                        // the tips are not shown on the home page
                        if (VpnConnectService.connectSource == 3 && !tabManager.getCurrentTab().isHomePage()) {
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width
                            // strip anchored to the bottom of the web container.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
                            params.gravity = Gravity.BOTTOM;
                            final View view = ColorUtils.inflate(R.layout.dialog_auto_open_vpn_tips);
                            view.setTag(autoVpnTipsTag);
                            frameLayout.addView(view, params);
                            View tvConnectInfo = view.findViewById(R.id.tv_connect_info);
                            tvConnectInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventReporter.trackEvent("lsbr_whitevpn_detail");
                                    Intent intent = new Intent(getActivity(), VPNContainerActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            });
                            // The view stays invisible until post runs after layout, because the
                            // slide needs its measured height as the start offset.
                            view.setVisibility(View.INVISIBLE);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.VISIBLE);
                                    // Slides in from its own height to 0 over 500 ms.
                                    ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getHeight(), 0f})
                                            .setDuration(500).start();

                                    // Prepared here but started by the delayed runnable below;
                                    // when it ends, the view removes itself from its parent.
                                    tipsAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0f, view.getHeight()});
                                    tipsAnimator.setDuration(500);
                                    tipsAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (view.getParent() != null) {
                                                ((ViewGroup) view.getParent()).removeView(view);
                                            }
                                        }
                                    });
                                }
                            });
                            // About 4000 ms after being added, the strip slides back down over 500
                            // ms and is removed.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(tipsAnimator != null) {
                                        tipsAnimator.start();
                                    }
                                }
                            }, 4000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检测页面内置下载
     */
    private void detectVideos(boolean useWifi) {
        // Copied into a final so the permission callbacks can pass it to each download as the
        // wifiOnly flag.
        final boolean wifiOnly = useWifi;
        final MixedWebView webView = TabManager.getInstance(getActivity()).getCurrentTab().webView;

        try {
            // A host containing the checked domain string ends with a toast and no scan; an
            // exception while getting the host ends silently.
            String host = UrlParser.getHost(webView.getUrl());
            if (host != null && !TextUtils.isEmpty(host) && host.contains("youtube.com")) {
                ToastUtils.showToast(ApiHolder.getInstance().context,R.string.video_detected_disallow_download);
                return;
            }
        } catch (Exception e) {
            return;
        }

        // A delay of 0 queues the scan on the web view's message queue instead of running it
        // inside the current handler.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //脚本加载本地文件
                    InputStream is;
                    is = BrowserApp.getInstance().getAssets().open("videocheck.js");
                    // The whole script is read from assets into one buffer and decoded as UTF-8
                    // before injection.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    String script = new String(buffer, "utf8");
                    is.close();

                    // From KitKat the script's value comes back as JSON text; below that the
                    // script is loaded through loadUrl, nothing comes back, and no dialog or toast
                    // follows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(script, new IValueCallback() {
                            @Override
                            public void onResult(Object result) {
                                String url = (String) result;
                                ExceptionReporter.log("dbgcheckurl" + url, new Object[0]);
                                // The literal two-quote string is the JSON encoding of an empty
                                // string and is treated as no videos found.
                                if (!TextUtils.isEmpty(url) && !url.equals("\"\"")) {
                                    // Expects an array of objects with title, type and url keys;
                                    // entries with an empty url are skipped.
                                    final JSONArray array = JSON.parseArray(url);
                                    if (array != null && array.size() != 0) {
                                        final List<String> urlList = new ArrayList<>();
                                        final List<DialogListItem> items = new ArrayList<>();
                                        for (int i = 0; i < array.size(); i++) {
                                            DialogListItem listItem = new DialogListItem();
                                            VideoItem item = new VideoItem();
                                            JSONObject object = (JSONObject) array.get(i);
                                            item.title = object.getString("title");
                                            item.type = object.getString("type");
                                            String rul = object.getString("url");
                                            if (!TextUtils.isEmpty(rul)) {
                                                item.url = rul;
                                                listItem.url = rul;

                                                // The file name comes from the URL; when that is
                                                // empty it falls back to the title, and then to the
                                                // current time in milliseconds as text.
                                                object.put("fileName", UrlParser.getFileName(item.url));
                                                item.fileName = object.getString("fileName");
                                                if (TextUtils.isEmpty(item.fileName)) {
                                                    item.fileName = TextUtils.isEmpty(item.title) ? (System.currentTimeMillis() + "") : item.title;
                                                }

                                                listItem.videoName = item.fileName;
                                                listItem.mediaType = item.type;
                                                urlList.add(item.fileName);
                                                ExceptionReporter.log("dbgcheckurl:" + item.title + "," + item.url, new Object[0]);
                                                items.add(listItem);
                                            }
                                        }
                                        // 列表
                                        if (items.size() > 1) {
                                            // With two or more videos a multi-select list is
                                            // shown; on confirm each checked item gets its own
                                            // permission request and download, and the ready toast
                                            // appears even if none are checked.
                                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                                            builder.setTitle(ColorUtils.getResources().getString(R.string.video_detected_pop_title));
                                            builder.setConfirmButton(R.string.base_download, new CustomDialog.OnDialogConfirmClickListener() {
                                                @Override
                                                public void confirm(CustomDialog dialog) {
                                                    for (final DialogListItem item : items) {
                                                        if (item.isChecked) {
                                                            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                                    , Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
                                                                @Override
                                                                public void onGranted() {
                                                                    DownloadManager.getInstance().downloadToDirectory(item.url, item.videoName
                                                                            , DownloadPrefs.getDefaultDownloadPath(DownloadManager.getInstance().context), null, wifiOnly);
                                                                }

                                                                @Override
                                                                public void onDenied() {

                                                                }
                                                            });
                                                        }
                                                    }
                                                    ToastUtils.showToast(getContext(), R.string.video_detected_ready_download);
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setCancleButton(R.string.base_cancel, new CustomDialog.OnDialogCancleClickListener() {
                                                @Override
                                                public void cancle(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setRecyclerData(items, null);
                                            builder.setIsMultiSelect(true);
                                            builder.create().show();
                                        } else if (items.size() == 1) {
                                            // 自动开始下载
                                            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    , Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
                                                @Override
                                                public void onGranted() {
                                                    // A single video downloads without asking once
                                                    // storage permission is granted; a denial does
                                                    // nothing.
                                                    DownloadManager.getInstance().downloadToDirectory(items.get(0).url, items.get(0).videoName,
                                                            DownloadPrefs.getDefaultDownloadPath(DownloadManager.getInstance().context), null, wifiOnly);
                                                    ToastUtils.showToast(ApiHolder.getInstance().context, R.string.video_detected_ready_download);
                                                }

                                                @Override
                                                public void onDenied() {

                                                }
                                            });
                                        } else {
                                            // Reached when the array had entries but every one had
                                            // an empty url.
                                            ToastUtils.showToast(ApiHolder.getInstance().context, R.string.video_detected_no_video_retry);
                                        }
                                    } else {
                                        ToastUtils.showToast(ApiHolder.getInstance().context, R.string.video_detected_no_video_retry);
                                    }
                                } else {
                                    ToastUtils.showToast(ApiHolder.getInstance().context, R.string.video_detected_no_video_retry);
                                }
                            }
                        });
                    } else {
                        webView.loadUrl(script);
                    }
                } catch (Exception e) {
                    // Failures while reading or injecting the script are only printed; the user
                    // sees no message.
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            // Pauses only the attached view; views of other tabs keep their own state.
            webView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.resume();
        }
        // The swipe setting is re-read on every resume, so a change made in settings takes effect
        // on return.
        swipeRefreshLayout.setEnabled(settings.isSwipeRefresh());
    }

    private void stopRefresh() {
        // Called when loading stops or progress reaches 100, ending the pull-to-refresh spinner.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // remove auto vpn tips view when hidden
            if (frameLayout.findViewWithTag(autoVpnTipsTag) != null) {
                View view = frameLayout.findViewWithTag(autoVpnTipsTag);
                frameLayout.removeView(view);
                tipsAnimator.cancel();
            }
        }
        // The VPN dialog is dismissed on any visibility change, whether the fragment is being
        // hidden or shown.
        if (vpnPermissionDialog != null) {
            vpnPermissionDialog.dismiss();
            vpnPermissionDialog = null;
        }
    }

    /**
     * Decides for each gesture whether pull-to-refresh may start: only a downward drag that begins
     * and stays in the left fifth of the container enables it. Example: with a 1080 px container
     * the zone is x below 216; a touch-down at x 500 disables refresh, and a downward scroll from
     * x 100 to x 150 enables it again.
     */
    GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (e.getX() >= frameLayout.getWidth()/5) {
                swipeRefreshLayout.setEnabled(false);
            }
            // Returns false so the touch is not consumed and the web view still receives it.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With the setting off, refresh is forced off whatever the position.
            if (!settings.isSwipeRefresh()) {
                swipeRefreshLayout.setEnabled(false);
                return false;
            }
            // distanceY is the previous Y minus the current Y, so a positive value means the
            // finger moved up; upward drags leave the enabled state unchanged.
            if (distanceY > 0) {
                return false;
            }

            if (e1.getX() < frameLayout.getWidth()/5 && e2.getX() < frameLayout.getWidth()/5) {
                swipeRefreshLayout.setEnabled(true);
                // Returning true makes the touch listener consume the event, so the web view does
                // not scroll during the pull.
                return true;
            } else {
                swipeRefreshLayout.setEnabled(false);
            }

            return false;
        }
    });

    /**
     * Holds one parsed entry from the detection script; only the matching DialogListItem is passed
     * on to dialogs and downloads.
     */
    final class VideoItem {
        String title;
        String url;
        String fileName;
        String type;
    }

    private static boolean isConnected(Context context) {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists and reports connected; no active network gives
        // false.
        return info != null && info.isConnected();
    }
}
