/*
 * Shows the browser's popup menu: a grid of eight actions and, when CommonUtils.isForeignUser() is
 * true, a VPN banner. initView sets up the grid adapter, registers a red-dot listener and paints
 * the banner from VpnConnectService.connectState; onEvent repaints it when VPN events arrive. In
 * the connected state a Timer writes the elapsed connection time into the banner once a second. A
 * grid tap runs the action for its position and then dismisses, except when the tapped item is
 * disabled. onDestroy removes the red-dot listener and cancels the timer, and onDismiss forwards
 * to an optional listener.
 */
package com.melrara.browser.view.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import co.mellevel.lib.VpnAgent;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.api.utils.ViewUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.bookmark.FavoriteHistoryActivity;
import com.melrara.browser.activity.download.DownloadActivity;
import com.melrara.browser.activity.privacy.PrivacyActivity;
import com.melrara.browser.activity.settings.SettingActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.activity.vpn.VPNContainerActivity;
import com.melrara.browser.activity.vpn.VpnServerFragment;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseDialog;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.service.VpnConnectService;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.DateTimeUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.util.RedDotManager;
import com.melrara.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MenuPopupDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    /**
     * Views filled by MenuPopupDialog$$ViewBinder; they are null before binding and after unbind.
     */
    @Bind(R.id.agv_menu)
    GridView agv_menu;
    @Bind(R.id.tv_vpn_start)
    TextView tv_vpn_start;
    @Bind(R.id.ll_vpn_container)
    LinearLayout ll_vpn_container;
    @Bind(R.id.tv_fast_vpn_title)
    TextView tv_fast_vpn_title;
    @Bind(R.id.tv_fast_vpn_dec)
    TextView tv_fast_vpn_dec;
    @Bind(R.id.pb_vpn_loading)
    ProgressBar progressBar;
    @Bind(R.id.iv_vpn_new_icon)
    ImageView iv_vpn_new_icon;

    /**
     * Created in initView; the adapter's getView inflates rows with it, so it must exist before
     * the grid draws.
     */
    private LayoutInflater inflater;
    private MenuPopupAdater mMenuAdapter;
    private OnDialogDismissListener onDialogDismissListener;
    /**
     * Kept so onDestroy can remove the same instance it registered with the singleton.
     */
    private RedDotManager.OnChangeListener mRedDotChangeListener;
    /**
     * Drives the elapsed-time ticker; updateVpnBanner cancels and clears it for states -1, 0 and
     * 2, and startTimer replaces it for state 1.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    @Override
    public int getLayoutID() {
        return R.layout.dialog_menu_popup;
    }

    @Override
    public void initView(View contentView) {
        // Set before setAdapter because getView uses it as soon as the grid lays out.
        inflater = LayoutInflater.from(getContext());
        mMenuAdapter = new MenuPopupAdater();
        agv_menu.setAdapter(mMenuAdapter);
        agv_menu.setOnItemClickListener(this);
        // Any red-dot change redraws the whole grid so the download item's dot follows
        // RedDotManager.
        mRedDotChangeListener = new RedDotManager.OnChangeListener() {
            @Override
            public void onChange(int changeType) {
                mMenuAdapter.notifyDataSetChanged();
            }
        };
        RedDotManager.SingletonHolder.getInstance().addListener(mRedDotChangeListener);
        // Paints the banner from the static state at open time; later changes arrive through
        // onEvent.
        updateVpnBanner(VpnConnectService.connectState);
        if (CommonUtils.isForeignUser()){
            ll_vpn_container.setVisibility(View.VISIBLE);
            EventReporter.trackEvent("lsbr_vpnbanner_expo");
        }else{
            ll_vpn_container.setVisibility(View.GONE);
        }
        // 设置标志为false
        PrefUtils.put("key_menu_show_guide", Boolean.FALSE);
        //适配new icon
        if (!PrefUtils.getBoolean("key_vpn_banner_first_click", true)){
            // The flag defaults to true, so the new icon shows until a banner click in onClick
            // writes false.
            iv_vpn_new_icon.setVisibility(View.GONE);
        }
        // Posts event 2035 with no payload once setup is done.
        EventBusUtils.postEvent(2035, null, null);
    }

    /**
     * Each row is {drawable id, string id}; a row's index is the position that both getView and
     * onItemClick switch on, so reordering menuArray means changing both switches.
     */
    public class MenuPopupAdater extends BaseAdapter {
        private int[][] menuArray = new int[][]{
                {R.drawable.menu_add_bookmark_selector, R.string.menu_add_bookmark},
                {R.drawable.menu_bookmark_icon, R.string.menu_bookmark_history},
                {R.drawable.menu_refresh_icon, R.string.menu_refresh},
                {R.drawable.menu_download_icon, R.string.menu_download},
                {R.drawable.menu_setting_icon, R.string.menu_setting},
                {R.drawable.menu_full_selector, R.string.menu_full},
                {R.drawable.menu_privacy_selector, R.string.menu_privacy_off},
                {R.drawable.menu_exit_icon, R.string.menu_exit}
        };

        /**
         * Always 8, one cell per row of menuArray.
         */
        @Override
        public int getCount() {
            return menuArray.length;
        }

        @Override
        public int[] getItem(int i) {
            return menuArray[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a row view through its tag holder, applies the table icon and label, sets the red
         * dot, then overrides positions 0, 2, 5 and 6 from the current tab and settings.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup containerView) {
            MenuPopupHolder holder = null;
            // A fresh view gets a holder attached as its tag; a recycled one carries the holder
            // from its first inflation.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_menu_popup_item, containerView, false);
                holder = new MenuPopupHolder();
                holder.layout_menu_item = convertView.findViewById(R.id.layout_menu_item);
                holder.iv_menu_item = (ImageView) convertView.findViewById(R.id.iv_menu_item);
                holder.tv_menu_item = (TextView) convertView.findViewById(R.id.tv_menu_item);
                holder.iv_red_dot = (ImageView) convertView.findViewById(R.id.red_dot);
                convertView.setTag(holder);
            } else {
                holder = (MenuPopupHolder) convertView.getTag();
            }
            int[] menuItem = getItem(pos);
            holder.iv_menu_item.setImageResource(menuItem[0]);
            holder.tv_menu_item.setText(menuItem[1]);
            // Matches by drawable id rather than position, so the red dot is tied to the download
            // icon itself.
            if (menuItem[0] == R.drawable.menu_download_icon) {
                if (RedDotManager.SingletonHolder.getInstance().hasRedDot(getContext())) {
                    holder.iv_red_dot.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_red_dot.setVisibility(View.GONE);
                }
            } else {
                holder.iv_red_dot.setVisibility(View.GONE);
            }
            // With no current tab or no webView the overrides are skipped and every item shows its
            // table defaults.
            WebTab mWebTab = TabManager.getInstance(getActivity()).getCurrentTab();
            if (mWebTab != null && mWebTab.webView != null) {
                switch (pos) {
                    case 0:
                        // Bookmark item: disabled on the home page or when the title is empty or
                        // "home.html"; otherwise a bookmarked URL shows the added label and is
                        // marked selected, and an unbookmarked one is enabled with the add label.
                        if (mWebTab.isHomePage()) {
                            ViewUtils.setEnabledRecursive(holder.layout_menu_item, false);
                        } else if (!TextUtils.isEmpty(mWebTab.webView.getTitle())
                                && !"home.html".equals(mWebTab.webView.getTitle())) {
                            if (mWebTab.webView != null) {
                                final String currentUrl = mWebTab.webView.getUrl();
                                boolean isExist = BookmarkDao.getInstance().isBookmarked(currentUrl);
                                holder.tv_menu_item.setText(isExist ? R.string.menu_added_bookmark : R.string.menu_add_bookmark);
                                if (isExist) {
                                    ViewUtils.setSelectedRecursive(holder.layout_menu_item, true);
                                } else {
                                    ViewUtils.setEnabledRecursive(holder.layout_menu_item, true);
                                }
                            }
                        } else {
                            ViewUtils.setEnabledRecursive(holder.layout_menu_item, false);
                        }
                        break;
                    case 2:
                        if (mWebTab.isHomePage()) {
                            ViewUtils.setEnabledRecursive(holder.layout_menu_item, false);
                            // The disabled icon is set explicitly as well, in addition to
                            // disabling the item.
                            holder.iv_menu_item.setImageResource(R.drawable.menu_refresh_icon_disable);
                        }
                        break;
                    case 5:
                        // Selected state and label both follow isFullscreen, e.g. true gives the
                        // selected item with menu_full_exit.
                        ViewUtils.setSelectedRecursive(holder.layout_menu_item,
                                AppSettings.getInstance().isFullscreen());
                        holder.tv_menu_item.setText(AppSettings.getInstance().isFullscreen()
                                ? R.string.menu_full_exit : R.string.menu_full);
                        break;
                    case 6:
                        // Same pattern for privacy mode: on gives a selected item with
                        // menu_privacy_on.
                        ViewUtils.setSelectedRecursive(holder.layout_menu_item, GlobalConfig.isPrivacyMode());
                        holder.tv_menu_item.setText(GlobalConfig.isPrivacyMode()
                                ? R.string.menu_privacy_on : R.string.menu_privacy_off);
                        break;
                }
            }
            return convertView;
        }
    }



    /**
     * Positions are the menuArray rows; a disabled bookmark or refresh cell returns early, which
     * skips dismiss and keeps the menu open.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (position) {
            case 0:// 添加书签
                if (view.isEnabled()) {
                    // addBookmark toggles: it removes an existing bookmark or adds a new one.
                    addBookmark();
                } else {
                    return;
                }
                break;
            case 1:// 书签历史
                EventReporter.trackEvent("lsbr_fucpop_mh");
                startActivity(new Intent(getContext(), FavoriteHistoryActivity.class));
                break;
            case 2:// 刷新
                if (view.isEnabled()) {
                    EventReporter.trackEvent("lsbr_fucpop_refresh");
                    // Asks for a reload by posting event 1002 rather than touching the web view
                    // here.
                    EventBusUtils.postEvent(1002);
                } else {
                    return;
                }
                break;
            case 3:// 下载
                EventReporter.trackEvent("lsbr_fucpop_download");
                startActivity(new Intent(getContext(), DownloadActivity.class));
                break;
            case 4://设置
                EventReporter.trackEvent("lsbr_fucpop_settings");
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case 5:// 开启/关闭全屏模式
                // The toggle runs 200 ms later on the main handler, after dismiss below. It reads
                // the setting at run time, reports, writes the inverse and posts 2015; e.g. false
                // reports lsbr_fucpop_fullscreen and stores true.
                BrowserApp.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppSettings.getInstance().isFullscreen()) {
                            EventReporter.trackEvent("lsbr_fucpop_quitefull");
                        } else {
                            EventReporter.trackEvent("lsbr_fucpop_fullscreen");
                        }
                        AppSettings.getInstance().putBooleanSetting("fullscreen", !AppSettings.getInstance().isFullscreen());
                        EventBusUtils.postEvent(2015, null, null);
                    }
                }, 200);
                break;
            case 6:// 开启/关闭隐私模式
                // Privacy on posts 3005 to leave it; privacy off opens PrivacyActivity instead of
                // switching directly.
                if (GlobalConfig.isPrivacyMode()) {
                    EventReporter.trackEvent("lsbr_fucpop_privateout");
                    EventBusUtils.postEvent(3005);
                } else {
                    EventReporter.trackEvent("lsbr_fucpop_private");
                    startActivity(new Intent(getContext(), PrivacyActivity.class));
                }
                break;
            case 7:// 退出应用
                EventReporter.trackEvent("lsbr_fucpop_closeapp");
                EventBusUtils.postEvent(3003);
                break;
            default:
                break;

        }

        // Reached for every position that did not return early, including the default case.
        dismiss();
    }

    @OnClick({R.id.layout_menu_popup_root, R.id.ll_vpn_start, R.id.ll_vpn_container})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_menu_popup_root: // 关闭蒙版
                dismiss();
                break;
            case R.id.ll_vpn_start:
                // The state is inferred from the button label: updateVpnBanner sets
                // menu_vpn_button_text only for state -1, so only the disconnected banner starts
                // VpnConnectService (with from=1), and every other state opens
                // VPNContainerActivity.
                String s = tv_vpn_start.getText().toString();
                if (s.equals(ColorUtils.getResources().getString(R.string.menu_vpn_button_text))) {
                    Intent intent = new Intent(getActivity(), VpnConnectService.class);
                    intent.putExtra("from", 1);
                    getActivity().startService(intent);
                    EventReporter.trackEvent("lsbr_vpnbanner_open");
                }else{
                    Intent i = new Intent(getActivity(), VPNContainerActivity.class);
                    getActivity().startActivity(i);
                    EventReporter.trackEvent("lsbr_vpnbanner_detail");
                }
                // Either branch counts as the first banner click, so the new icon stays hidden on
                // later opens too.
                PrefUtils.put("key_vpn_banner_first_click", Boolean.FALSE);
                iv_vpn_new_icon.setVisibility(View.GONE);
                break;
            case R.id.ll_vpn_container:
                // A tap on the banner area outside the button always opens the VPN screen,
                // whatever the state.
                Intent intent = new Intent(getContext(), VPNContainerActivity.class);
                startActivity(intent);
                PrefUtils.put("key_vpn_banner_first_click", Boolean.FALSE);
                iv_vpn_new_icon.setVisibility(View.GONE);
                EventReporter.trackEvent("lsbr_fucpop_vpnbannerarea");
                break;
            default:
                break;
        }
    }

    /**
     * Holds one row's subviews so getView skips findViewById on recycled views.
     */
    public class MenuPopupHolder {
        View layout_menu_item;
        ImageView iv_menu_item;
        TextView tv_menu_item;
        ImageView iv_red_dot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the singleton from calling into this dialog's adapter after
        // destruction.
        RedDotManager.SingletonHolder.getInstance().removeListener(mRedDotChangeListener);
        if (mTimer != null) {
            // Cancelling the Timer stops further ticks, so no text updates reach the destroyed
            // views.
            mTimer.cancel();
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        // The base class handles the event first; the switch here only repaints the banner.
        super.onEvent(eventInfo);
        // Events 2027 to 2031 all re-read VpnConnectService.connectState rather than taking the
        // state from the event.
        switch (eventInfo.getId()) {
            case 2027:
            case 2028:
            case 2029:
            case 2031:
                updateVpnBanner(VpnConnectService.connectState);
                break;
            case 2030:
                updateVpnBanner(VpnConnectService.connectState);
                break;
            default:
                break;
        }
    }

    /**
     * Handles states -1 (disconnected), 0 (connecting), 1 (connected) and 2 (error); any other
     * value leaves the views as they are. The try block makes any exception end the update
     * silently.
     */
    private void updateVpnBanner(int connectState) {
        try {
            // only the connected state keeps the elapsed-time ticker running
            if ((connectState == -1 || connectState == 0 || connectState == 2) && mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            switch (connectState) {
                case -1://未连接状态
                    // Disconnected: button label becomes menu_vpn_button_text, which onClick
                    // checks to decide between starting the service and opening details.
                    tv_vpn_start.setText(R.string.menu_vpn_button_text);
                    progressBar.setVisibility(View.GONE);
                    tv_fast_vpn_title.setText(R.string.menu_fast_vpn_title);
                    tv_fast_vpn_title.setCompoundDrawablePadding(DisplayUtils.dpToPx(0));
                    // Clears any dot drawable a connected or error state left on the title.
                    tv_fast_vpn_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tv_fast_vpn_dec.setText(ColorUtils.getResources().getString(R.string.menu_fast_vpn_dec));
                    break;
                case 0://正在连接
                    tv_vpn_start.setText(R.string.menu_vpn_button_connecting);
                    progressBar.setVisibility(View.VISIBLE);
                    tv_fast_vpn_title.setText(R.string.vpn_connect_connecting);
                    tv_fast_vpn_title.setCompoundDrawablePadding(DisplayUtils.dpToPx(0));
                    tv_fast_vpn_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // Without a selected server area the description uses the auto text; otherwise
                    // it uses the country name for that area's flag.
                    String cnnDec = VpnAgent.getInstance(getActivity()).getSelectedServerArea() == null
                            ? ColorUtils.getResources().getString(R.string.menu_vpn_connect_auto_dec)
                            : VpnServerFragment.getCountryName(VpnAgent.getInstance(getActivity()).getSelectedServerArea().flag);
                    tv_fast_vpn_dec.setText(ColorUtils.getString(R.string.menu_vpn_connecting_dec, cnnDec));
                    break;
                case 1://已连接状态
                    // The description is not set here; startTimer's first tick fills it right away
                    // because the delay is 0.
                    tv_vpn_start.setText(R.string.menu_vpn_button_connect_text);
                    tv_fast_vpn_title.setText(R.string.menu_vpn_connect_title);
                    // 6 dp padding separates the title from the status dot drawn at its end.
                    tv_fast_vpn_title.setCompoundDrawablePadding(DisplayUtils.dpToPx(6));
                    Drawable drawable = ColorUtils.getDrawable(R.mipmap.vpn_menu_connect_dot);
                    tv_fast_vpn_title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    progressBar.setVisibility(View.GONE);
                    startTimer();
                    break;
                case 2://连接错误
                    // Error keeps the connected button label, so a tap opens the VPN screen
                    // instead of retrying.
                    tv_vpn_start.setText(R.string.menu_vpn_button_connect_text);
                    progressBar.setVisibility(View.GONE);
                    tv_fast_vpn_title.setText(R.string.menu_vpn_connect_error_title);
                    tv_fast_vpn_title.setCompoundDrawablePadding(DisplayUtils.dpToPx(6));
                    Drawable errorDrawable = ColorUtils.getDrawable(R.mipmap.vpn_menu_connect_error_dot);
                    tv_fast_vpn_title.setCompoundDrawablesWithIntrinsicBounds(null, null, errorDrawable, null);
                    tv_fast_vpn_dec.setText(ColorUtils.getResources().getString(R.string.menu_vpn_connect_error_dec));
                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Reads the connect start time once from preferences; every tick formats now minus that start,
     * e.g. a start 65,000 ms ago gives formatDuration(65000) in menu_vpn_connect_dec with the
     * server text.
     */
    private void startTimer() {
        final long start = PrefUtils.getLong("start_connect_time");
        // a repeated connected event replaces the running ticker instead of adding one
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it skips the tick once the activity
                // is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Views may only be changed on the UI thread, so the text update is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String duration = DateTimeUtils.formatDuration(System.currentTimeMillis() - start);
                        String cnnDec = null;
                        // Chooses the server text the same way as the connecting state.
                        if (VpnAgent.getInstance(getActivity()).getSelectedServerArea() == null) {
                            cnnDec = ColorUtils.getResources().getString(R.string.menu_vpn_connect_auto_dec);
                        } else {
                            cnnDec = VpnServerFragment.getCountryName(VpnAgent.getInstance(getActivity()).getSelectedServerArea().flag);
                        }
                        String decText = ColorUtils.getString(R.string.menu_vpn_connect_dec, cnnDec,
                                duration);
                        tv_fast_vpn_dec.setText(decText);
                    }
                });
            }
        };
        // First run immediately, then every 1000 ms until cancelled.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Toggles a bookmark for the current page, storing the page title as the bookmark title and
     * the page URL as its key.
     */
    private void addBookmark() {
        MixedWebView mixedWebView = TabManager.getInstance(getActivity()).getCurrentTab().webView;
        String currentUrl = mixedWebView.getUrl();
        String url = mixedWebView.getTitle();
        // Nothing happens when the page has no title or is the bundled home page.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if ("file:///android_asset/page/home.html".equals(currentUrl)) {
            return;
        }

        if (BookmarkDao.getInstance().isBookmarked(currentUrl)) {
            EventReporter.trackEvent("lsbr_fucpop_marked");
            BookmarkItem bookmarkItem = BookmarkDao.getInstance().findByUrl(currentUrl);
            long result = BookmarkDao.getInstance().remove(bookmarkItem);
            // The toast shows only when the DAO reports 1 as the result.
            if (result == 1) {
                ToastUtils.showToast(getContext(), R.string.msg_bookmark_cancel);
            }
        } else {
            // Reports the bookmarked URL as an event parameter.
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", currentUrl);
            EventReporter.trackEventWithParams("lsbr_fucpop_bookmarks", params);
            BookmarkItem bookmarkItem = new BookmarkItem();
            bookmarkItem.setTitle(url);
            bookmarkItem.setUrl(currentUrl);
            // a page that is not in history (incognito) is bookmarked without an icon
            HistoryItem historyItem = HistoryDao.getInstance().findByUrl(currentUrl);
            bookmarkItem.setIconBytes(historyItem == null ? null : historyItem.getIconBytes());
            // Creation time is the current time in milliseconds.
            bookmarkItem.setCreateAt(System.currentTimeMillis());
            long result = BookmarkDao.getInstance().insert(bookmarkItem);
            if (result == 1) {
                EventReporter.trackEvent("lsbr_bookmarks_added");
                ToastUtils.showToast(getContext(), R.string.msg_bookmark_already_added);
            }
        }
    }

    /**
     * Stores a single listener; a second call replaces the first.
     */
    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    public interface OnDialogDismissListener {
        void onDismiss(MenuPopupDialog dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class runs first, then the listener receives this dialog instance.
        super.onDismiss(dialog);
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss(this);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only delegates to the base class.
        super.show(manager, tag);
    }
}
