/*
 * Shows the browser's address bar: a page title, a loading progress bar, a refresh/stop toggle,
 * ad-block and VPN icons, and a pop-up overflow menu. The constructor inflates the layout and
 * binds the views, then one onClick handles every tapped control, mostly by reporting an analytics
 * event and posting a numeric event on the event bus. The refresh/stop state lives in a view tag
 * that both setProgress and onClick rewrite, so page progress and user taps take turns driving it.
 * The overflow popup is rebuilt on each open with an inner adapter whose rows are plain strings.
 * Its view holder matches a tapped row's text against the same string resources to pick the
 * action, then dismisses the popup and clears the field.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.mellevel.lib.VpnAgent;

import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.search.SearchActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.service.VpnConnectService;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBar extends LinearLayout {

  /**
   * Values kept in the refresh/stop button's tag: STATUS_STOP while the stop icon shows,
   * STATUS_REFRESH while the refresh icon shows.
   */
  private static final int STATUS_STOP = 1;
  private static final int STATUS_REFRESH = 2;

  @Bind(R.id.fl_vpn_indicator)
  View fl_vpn_indicator;
  @Bind(R.id.iv_default_loading)
  ImageView iv_default_loading;
  @Bind(R.id.tv_address_title)
  TextView tv_address_title;
  @Bind(R.id.progress_bar)
  ProgressBar progress_bar;
  @Bind(R.id.iv_address_bar_refresh_stop)
  ImageView iv_address_bar_refresh_stop;
  @Bind(R.id.fl_address_bar_refresh_stop)
  View fl_address_bar_refresh_stop;
  @Bind(R.id.fl_address_bar_adblock)
  View fl_address_bar_adblock;

  /**
   * Created anew on each overflow open; the view holder dismisses through this field and then sets
   * it to null.
   */
  private PopupWindow mPopupWindow;
  /**
   * May be null until setMixedWebView is called; while it is null, taps on the bar and the share
   * row do nothing.
   */
  private MixedWebView mixedWebView;
  private float progressStep = 5.f;
  private float currentViewProgress;
  private boolean isProgressFinished = false;

  public AddressBar(Context context) {
    this(context, null);
  }

  public AddressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflating with attachToRoot true makes this LinearLayout the parent of the layout's views,
    // and this must happen before bind so the ids can be found.
    LayoutInflater.from(getContext()).inflate(R.layout.layout_address_bar, this, true);
    ButterKnife.bind(this, this);
    // Seeds the tag so the first tap finds an Integer, because onClick unboxes the tag with a cast
    // and would fail on a missing tag.
    fl_address_bar_refresh_stop.setTag(R.id.address_bar_refresh_stop, STATUS_STOP);
    // Picks the left icon from the global privacy flag; setMixedWebView and updatePrivacyMode
    // repeat this so the icon follows later changes to the flag.
    iv_default_loading.setImageResource(GlobalConfig.isPrivacyMode() ? R.drawable.input_privacy_icon : R.drawable.app_web_browser);
  }

  @OnClick({R.id.fl_vpn_indicator, R.id.rl_address_root_view,
      R.id.fl_address_bar_refresh_stop, R.id.fl_address_bar_adblock, R.id.fl_address_bar_more})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fl_vpn_indicator: {
        EventReporter.trackEvent("lsbr_addressbar_vpnicon");
        // Asks before disconnecting. Only confirm stops VpnConnectService, cancel passes a null
        // listener, and a touch outside does not close the dialog because
        // setCanceledOnTouchOutside is false.
        new CustomDialog.Builder(getContext())
            .setTitle(R.string.web_dialog_vpn_exit_title)
            .setMessage(R.string.web_dialog_vpn_exit_message)
            .setCancleButton(R.string.base_cancel, null)
            .setConfirmButton(R.string.base_ok, new CustomDialog.OnDialogConfirmClickListener() {
              @Override
              public void confirm(CustomDialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(getContext(), VpnConnectService.class);
                getContext().stopService(intent);
                EventReporter.trackEvent("lsbr_addressbar_closevpn");
              }
            }).setGravity(Gravity.CENTER).setCanceledOnTouchOutside(false).create().show();
        break;
      }
      case R.id.rl_address_root_view: {
        // Opens the search screen with the current URL under the extra key input_url; with no web
        // view attached the tap is ignored and no event is reported.
        if(mixedWebView != null) {
          String url = mixedWebView.getUrl();
          Intent intent = new Intent(getContext(), SearchActivity.class);
          intent.putExtra("input_url", url);
          getContext().startActivity(intent);
          EventReporter.trackEvent("lsbr_page_searchbar");
        }
        break;
      }
      case R.id.fl_address_bar_refresh_stop: {
        // Reads which icon is showing. Example: while a page loads, setProgress has left
        // STATUS_STOP, so a tap posts 1003, switches to STATUS_REFRESH and shows refresh; a second
        // tap posts 1002 and returns to stop. The next setProgress call overwrites either choice.
        int status = (int) fl_address_bar_refresh_stop.getTag(R.id.address_bar_refresh_stop);
        if(status == STATUS_STOP) {
          EventBusUtils.postEvent(1003);
          fl_address_bar_refresh_stop.setTag(R.id.address_bar_refresh_stop, STATUS_REFRESH);
          iv_address_bar_refresh_stop.setImageResource(R.drawable.address_bar_refresh);
        } else {
          EventReporter.trackEvent("lsbr_searchbar_refresh");
          EventBusUtils.postEvent(1002);
          fl_address_bar_refresh_stop.setTag(R.id.address_bar_refresh_stop, STATUS_STOP);
          iv_address_bar_refresh_stop.setImageResource(R.drawable.address_bar_stop);
        }
        break;
      }
      case R.id.fl_address_bar_adblock: {
        EventReporter.trackEvent("lsbr_searchbar_ad");
        EventBusUtils.postEvent(2025);
        break;
      }
      case R.id.fl_address_bar_more: {
        EventReporter.trackEvent("lsbr_searchbar_more");
        showOverflowView();
        break;
      }
    }
  }

  /**
   * GONE rather than INVISIBLE, so the hidden icon gives up its space in the bar.
   */
  public void showAdBlockIcon(boolean show) {
    fl_address_bar_adblock.setVisibility(show ? VISIBLE : GONE);
  }

  public void setMixedWebView(MixedWebView webView) {
    this.mixedWebView = webView;
    iv_default_loading.setImageResource(GlobalConfig.isPrivacyMode() ? R.drawable.input_privacy_icon : R.drawable.app_web_browser);
  }

  /**
   * Below 100 the bar shows with the stop icon; at 100 or above it hides and refresh shows.
   * Example: 40 draws 40 on the bar and sets STATUS_STOP, while 100 sets STATUS_REFRESH, so the
   * next tap takes the refresh branch.
   */
  public void setProgress(int progress) {
    if (progress < 100) {
      progress_bar.setVisibility(VISIBLE);
      progress_bar.setProgress(progress);
      iv_address_bar_refresh_stop.setImageResource(R.drawable.address_bar_stop);
      fl_address_bar_refresh_stop.setTag(R.id.address_bar_refresh_stop, STATUS_STOP);
    } else {
      progress_bar.setVisibility(GONE);
      iv_address_bar_refresh_stop.setImageResource(R.drawable.address_bar_refresh);
      fl_address_bar_refresh_stop.setTag(R.id.address_bar_refresh_stop, STATUS_REFRESH);
    }
  }

  /**
   * Null or empty titles are ignored, so the previous title stays on screen.
   */
  public void setText(String title) {
    if (!TextUtils.isEmpty(title)) {
      tv_address_title.setText(title);
    }
  }

  /**
   * The icon shows only when both conditions hold; either one failing hides it.
   */
  public void updateVpnMode() {
    // a stop from the app ends the service (state -1, event 2031) before the tunnel reports down
    boolean vpnConnected = VpnAgent.getInstance(getContext()).isConnected() && VpnConnectService.connectState != -1;
    fl_vpn_indicator.setVisibility(vpnConnected ? View.VISIBLE : View.GONE);
  }

  public void updatePrivacyMode() {
    iv_default_loading.setImageResource(GlobalConfig.isPrivacyMode() ? R.drawable.input_privacy_icon : R.drawable.app_web_browser);
  }

  private void showOverflowView() {
    // Rebuilt on every open, so no earlier popup is reused. Being focusable and outside-touchable
    // with a background set lets a tap outside dismiss it.
    mPopupWindow = new PopupWindow(this);
    mPopupWindow.setContentView(ColorUtils.inflate(R.layout.dialog_overflow_view));
    mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    mPopupWindow.setAnimationStyle(R.style.MenuOverflowStyle);
    mPopupWindow.setFocusable(true);
    mPopupWindow.setTouchable(true);
    mPopupWindow.setOutsideTouchable(true);

    // Before KitKat, showAsDropDown has no gravity overload, so the popup is offset right by the
    // bar's width instead; from KitKat on it is aligned to the end edge.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      mPopupWindow.showAsDropDown(this, this.getWidth(), 0);
    } else {
      mPopupWindow.showAsDropDown(this, 0, 0, Gravity.END);
    }

    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {

      }
    });

    View contentView = mPopupWindow.getContentView();
    RecyclerView overflowList = (RecyclerView) contentView.findViewById(R.id.rv_dialog_overflow);
    MenuOverflowAdater menuOverflowAdater = new MenuOverflowAdater();
    // The span count equals the row count, so every entry sits in a single row: three columns
    // normally, four when a privacy user is set.
    overflowList.setLayoutManager(new GridLayoutManager(getContext(), menuOverflowAdater.getItemCount()));
    overflowList.setAdapter(menuOverflowAdater);
  }

  /**
   * Saves the current page as a bookmark for the privacy user. It returns silently when the page
   * has no title, is the bundled home page, or no privacy user is set. An already bookmarked URL
   * is not saved twice, but the event and the toast still follow in both cases.
   */
  private void addPrivacyBookmark() {
    TabManager tabManager = TabManager.getInstance(getContext());
    // Uses the tab manager's current tab rather than mixedWebView, so it acts on whichever tab is
    // in front.
    MixedWebView currentWebView = tabManager.getCurrentTab().webView;
    String url = currentWebView.getUrl();
    String title = currentWebView.getTitle();
    if (TextUtils.isEmpty(title) || "file:///android_asset/page/home.html".equals(url)) {
      return;
    }

    AppSettings.getInstance();
    String privacyUser = AppSettings.getPrivacyUser();
    if(TextUtils.isEmpty(privacyUser)) return;

    BookmarkDao bookmarkDao = BookmarkDao.getInstance();
    boolean bookmarked = bookmarkDao.isBookmarkedForUser(url, privacyUser);
    if (!bookmarked) {
      BookmarkItem bookmarkItem = new BookmarkItem();
      bookmarkItem.setTitle(title);
      bookmarkItem.setUrl(url);
      // The icon is taken from the history entry recorded for the same URL and user.
      byte[] iconBytes = HistoryDao.getInstance().findByUrlForUser(url, privacyUser).getIconBytes();
      bookmarkItem.setIconBytes(iconBytes);
      bookmarkItem.setCreateAt(System.currentTimeMillis());
      bookmarkDao.saveForUser(bookmarkItem, privacyUser);
    }
    Map<String, String> map = new HashMap<>();
    map.put("url", url);
    EventReporter.trackEventWithParams("lsbr_searchbar_sendprivate", map);
    ToastUtils.showToast(getContext(), R.string.msg_bookmark_already_added);
  }

  /**
   * Rows are display strings built once per popup, in the order sniff video, save page, share,
   * then add-to-privacy only when a privacy user exists at the moment the popup opens.
   */
  public class MenuOverflowAdater extends RecyclerView.Adapter<MenuOverflowViewHolder> {

    private List<String> menuArray;

    public MenuOverflowAdater() {
      menuArray = new ArrayList<>();
      menuArray.add(ColorUtils.getAppContext().getString(R.string.menu_overflow_sniff_video));
      menuArray.add(ColorUtils.getAppContext().getString(R.string.menu_overflow_save_page));
      menuArray.add(ColorUtils.getAppContext().getString(R.string.menu_overflow_share));

      AppSettings.getInstance();
      String privacyUser = AppSettings.getPrivacyUser();
      if(!TextUtils.isEmpty(privacyUser)) {
        menuArray.add(ColorUtils.getAppContext().getString(R.string.menu_overflow_add_privacy));
      }
    }

    @Override
    public MenuOverflowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because the RecyclerView adds the row itself.
      return new MenuOverflowViewHolder(LayoutInflater.from(getContext()).inflate(
          R.layout.dialog_overflow_item, parent, false));
    }


    @Override
    public void onBindViewHolder(MenuOverflowViewHolder holder, int position) {
      // Icons are chosen by comparing the displayed text with the localized resource strings, so
      // if two entries had the same text, both would get the first match's icon.
      holder.textView.setText(menuArray.get(position));
      String menuString = holder.textView.getText().toString();
      if (TextUtils.equals(menuString, ColorUtils.getAppContext().getString(R.string.menu_overflow_sniff_video))) {
        holder.imageView.setImageResource(R.drawable.url_overflow_video);
      } else if (TextUtils.equals(menuString, ColorUtils.getAppContext().getString(R.string.menu_overflow_save_page))) {
        holder.imageView.setImageResource(R.drawable.url_overflow_download);
      } else if (TextUtils.equals(menuString, ColorUtils.getAppContext().getString(R.string.menu_overflow_share))){
        holder.imageView.setImageResource(R.drawable.url_overflow_share);
      } else if(TextUtils.equals(menuString, ColorUtils.getAppContext().getString(R.string.menu_overflow_add_privacy))) {
        holder.imageView.setImageResource(R.drawable.url_overflow_add);
      }
    }

    @Override
    public int getItemCount() {
      return null != menuArray ? menuArray.size() : 0;
    }
  }

  public class MenuOverflowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView textView;
    ImageView imageView;

    public MenuOverflowViewHolder(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.id.tv_dialog_overflow_item);
      imageView = (ImageView) itemView.findViewById(R.id.iv_dialog_overflow_item);
      // The whole row is the click target, so onClick receives the row root rather than the text
      // view.
      itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
      // The action is chosen by matching the row's text, the same way onBindViewHolder picks
      // icons. Share uses mixedWebView, while add-to-privacy uses the tab manager's current tab.
      if (v instanceof ViewGroup) {
        TextView textView = (TextView) v.findViewById(R.id.tv_dialog_overflow_item);
        String text = textView.getText().toString();
        if (TextUtils.equals(text, ColorUtils.getAppContext().getString(R.string.menu_overflow_sniff_video))) {
          EventReporter.trackEvent("lsbr_searchbar_sniff");
          EventBusUtils.postEvent(2014, null, null);
        } else if (TextUtils.equals(text, ColorUtils.getAppContext().getString(R.string.menu_overflow_save_page))) {
          EventReporter.trackEvent("lsbr_searchbar_keeppage");
          EventBusUtils.postEvent(2013, null, null);
        } else if (TextUtils.equals(text, ColorUtils.getAppContext().getString(R.string.menu_overflow_share))) {
          EventReporter.trackEvent("lsbr_searchbar_sharepage");
          if(mixedWebView != null) {
            String url = mixedWebView.getUrl();
            CommonUtils.shareText(getContext(), "", url);
          }
        } else if(TextUtils.equals(text, ColorUtils.getAppContext().getString(R.string.menu_overflow_add_privacy))) {
          addPrivacyBookmark();
        }
      }

      // Dismisses after any tap, even one whose text matches no entry; the next open then builds a
      // new popup.
      mPopupWindow.dismiss();
      mPopupWindow = null;
    }
  }
}
