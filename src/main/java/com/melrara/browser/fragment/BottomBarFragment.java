/*
 * Drives a browser bottom bar that mirrors the current tab and turns the user's taps into
 * reported, numbered events. initView caches the TabManager, disables back and forward, draws the
 * bar from the current tab and registers a red-dot listener, which onDestroy removes. Clicks
 * record an EventReporter event and post an id through EventBusUtils instead of driving the web
 * view directly. Incoming events reach onEvent, where most ids just call refreshBottomBar to
 * reread the tab's history, home-page state and tab count. The red dot is recomputed on resume, on
 * event 3004 and when the menu dialog closes.
 */
package com.melrara.browser.fragment;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.ViewUtils;
import com.melrara.browser.R;
import com.melrara.browser.activity.search.SearchActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.activity.tab.WebTab;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.view.dialog.MenuPopupDialog;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.RedDotManager;

public class BottomBarFragment extends BaseFragment {

	@Bind(R.id.rl_bottom_bar_back) View rl_bottom_bar_back;
	@Bind(R.id.iv_bottom_bar_back) ImageView iv_bottom_bar_back;
	@Bind(R.id.rl_bottom_bar_forward) View rl_bottom_bar_forward;
	@Bind(R.id.rl_bottom_bar_menu) View rl_bottom_bar_menu;
	@Bind(R.id.rl_bottom_bar_tab) View rl_bottom_bar_tab;
	@Bind(R.id.rl_bottom_bar_home) View rl_bottom_bar_home;
	@Bind(R.id.iv_bottom_bar_home) ImageView iv_bottom_bar_home;
	@Bind(R.id.tv_bottom_bar_count) TextView tv_bottom_bar_count;
	@Bind(R.id.iv_bottom_bar_tab) ImageView iv_bottom_bar_tab;
	@Bind(R.id.red_dot) ImageView iv_dot;

    /**
     * Set once in initView; refreshBottomBar and the 2015 case depend on it, while onClick fetches
     * its own instance.
     */
    private TabManager tabManager;
    /**
     * Kept in a field so onDestroy can hand the very same instance to removeListener.
     */
    private RedDotManager.OnChangeListener badgeListener;

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_bottom_bar;
	}

	@Override
	public final void initView(View view) {
        tabManager = TabManager.getInstance(getActivity());

        // Both start disabled, so if refreshBottomBar returns early for a missing tab or web view,
        // the buttons stay off.
        ViewUtils.setEnabledRecursive(rl_bottom_bar_back, false);
        ViewUtils.setEnabledRecursive(rl_bottom_bar_forward, false);
        refreshBottomBar();
        // Incognito mode picks both the tab icon and the count colour; event 2011 reapplies the
        // same pair.
        iv_bottom_bar_tab.setImageResource(AppSettings.getInstance().isIncognito() ? R.drawable.menu_tab_privacy : R.drawable.menu_tab);
        tv_bottom_bar_count.setTextColor(ColorUtils.getColor(AppSettings.getInstance().isIncognito() ? R.color.privacy_theme_color : R.color.base_text_color));
        badgeListener = new RedDotManager.OnChangeListener() {
            @Override
            public void onChange(int count) {
                // Visible for any positive count, and GONE, taking no space, for zero or less.
                iv_dot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        };
        RedDotManager.SingletonHolder.getInstance().addListener(badgeListener);
    }

	@OnClick({R.id.rl_bottom_bar_back, R.id.rl_bottom_bar_forward, R.id.rl_bottom_bar_menu,
			R.id.rl_bottom_bar_tab, R.id.rl_bottom_bar_home})
	public void onClick(View view) {
		// Any tap does nothing while there is no current tab or its web view is null, including
		// the menu button.
		TabManager tabManager = TabManager.getInstance(getActivity());
		WebTab tab = tabManager.getCurrentTab();
		if (tab == null) {
			return;
		}
		MixedWebView webView = tab.webView;
		if (webView == null) {
			return;
		}

		switch (view.getId()) {
			case R.id.rl_bottom_bar_back:
				EventReporter.trackEvent("lsbr_homepage_back");
				// Back and forward only post events; their buttons are re-enabled or disabled when
				// onEvent refreshes the bar on 2001 or 2002.
				EventBusUtils.postEvent(2001, null, null);
				break;
			case R.id.rl_bottom_bar_forward:
				EventReporter.trackEvent("lsbr_homepage_forward");
				EventBusUtils.postEvent(2002, null, null);
				break;
			case R.id.rl_bottom_bar_menu:
				EventReporter.trackEvent("lsbr_homepage_fucpop");
				MenuPopupDialog dialog = new MenuPopupDialog();
				dialog.setOnDialogDismissListener(new MenuPopupDialog.OnDialogDismissListener() {
					@Override
					public void onDismiss(MenuPopupDialog dialog) {
						// The dialog can close after the activity starts finishing, so the dot is
						// touched only while the activity is alive.
						if (getActivity() != null && !getActivity().isFinishing()) {
							iv_dot.setVisibility(RedDotManager.SingletonHolder.getInstance().getRedDotCount(getContext()) > 0 ? View.VISIBLE : View.GONE);
						}
					}
				});
				dialog.show(getFragmentManager(), "menu");
				break;
			case R.id.rl_bottom_bar_tab:
				EventReporter.trackEvent("lsbr_homepage_tabs");
				EventBusUtils.postEvent(2004, null, AppSettings.getInstance().getTabShowStyle());
				break;
			case R.id.rl_bottom_bar_home:
				String url = webView.getUrl();
				// The same button searches on the bundled home page and goes home elsewhere; its
				// icon is chosen in refreshBottomBar from tab.isHomePage(), not from this URL
				// comparison.
				if ("file:///android_asset/page/home.html".equals(url)) {
					// 搜索
					EventReporter.trackEvent("lsbr_homepage_search");
					EventBusUtils.postEvent(2005, null, null);
					Intent intent = new Intent(getContext(), SearchActivity.class);
					startActivity(intent);
				} else {
					// 回到主页
					EventReporter.trackEvent("lsbr_homepage_backhomepage");
					EventBusUtils.postEvent(2003, null, null);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Any exception while reading the tab or setting views is logged and swallowed, which can
	 * leave the bar partly updated.
	 */
	private void refreshBottomBar() {
		try {
			WebTab tab = tabManager.getCurrentTab();
			if (tab == null) {
				return;
			}
			MixedWebView webView = tab.webView;
			if (webView == null) {
				return;
			}

			// On the home page the bar is forced visible, undoing a fullscreen hide from event
			// 2015.
			if (tab.isHomePage()) {
                showFragment();
            }
			// Off the home page back is enabled even with no history (canGoBack false, isHomePage
			// false gives true); it is disabled only on the home page with no history.
			boolean enableBack = webView.canGoBack() || !tab.isHomePage();
			ViewUtils.setEnabledRecursive(rl_bottom_bar_back, enableBack);
			iv_bottom_bar_back.setImageResource(R.drawable.menu_left_selector);
			// With no history, a tab marked windowTagged or fromLink shows a close icon, replacing
			// the left arrow set just above.
			if (!webView.canGoBack() && (tab.windowTagged || tab.fromLink)) {
				iv_bottom_bar_back.setImageResource(R.drawable.menu_close_icon);
			}
			iv_bottom_bar_home.setImageResource(tab.isHomePage() ? R.drawable.menu_search_enable : R.drawable.menu_home_enable);

			ViewUtils.setEnabledRecursive(rl_bottom_bar_forward, webView.canGoForward());
			tv_bottom_bar_count.setText(String.valueOf(tabManager.getTabCount()));
            // Counts above 10 use the smaller size: 11 tabs gets text_size10, while exactly 10
            // keeps text_size12.
            tv_bottom_bar_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorUtils.getResources().getDimension(tabManager.getTabCount() > 10 ? R.dimen.text_size10 : R.dimen.text_size12));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Removing the listener registered in initView stops the manager from calling into this
        // fragment's views after destruction.
        RedDotManager.SingletonHolder.getInstance().removeListener(badgeListener);
	}

	@Override
    public void onEvent(EventInfo event) {
        super.onEvent(event);
		switch (event.getId()) {
            case 1001:
            case 1011:
				refreshBottomBar();
				break;
            case 1006:
            case 1007:
				refreshBottomBar();
				break;
			case 2001:
			case 2002:
				refreshBottomBar();
				break;
			case 2003:
				refreshBottomBar();
				break;
			case 2005:
                super.showFragment();
                refreshBottomBar();
                break;
			case 2011:
                iv_bottom_bar_tab.setImageResource(AppSettings.getInstance().isIncognito() ? R.drawable.menu_tab_privacy : R.drawable.menu_tab);
                tv_bottom_bar_count.setTextColor(ColorUtils.getColor(AppSettings.getInstance().isIncognito() ? R.color.privacy_theme_color : R.color.base_text_color));
                break;
            case 2015:
                // full defaults to true when the payload is null or not a Boolean; only an
                // explicit Boolean false makes it false.
                boolean full = event.getObj() == null || !(event.getObj() instanceof Boolean) || (boolean) event.getObj();
                WebTab currentTab = tabManager.getCurrentTab();
                // The bar is never hidden on the home page or when no tab is current.
                if (currentTab == null || currentTab.isHomePage()) {
                    break;
                }
                if (AppSettings.getInstance().isFullscreen() && full) {
                    hideFragment();
                } else {
                    showFragment();
                }
                break;
			case 3004:
				iv_dot.setVisibility(RedDotManager.SingletonHolder.getInstance().getRedDotCount(getContext()) > 0 ? View.VISIBLE : View.GONE);
				break;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Recounts from getRedDotCount on every resume, so the dot matches the count each time the
		// fragment returns.
		iv_dot.setVisibility(RedDotManager.SingletonHolder.getInstance().getRedDotCount(getContext()) > 0 ? View.VISIBLE : View.GONE);
	}
}
