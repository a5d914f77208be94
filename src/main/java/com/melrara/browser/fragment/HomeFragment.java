/*
 * Builds the browser's home screen: a recommended-sites grid, a search bar, a search-engine
 * picker, a QR-scan button and a privacy-mode toggle. initView starts an async recommendation
 * load, then schedules the privacy prompt and a first-run guide dialog one second later. Taps go
 * through onClick to dialogs, activities or bus events. onEvent reacts to numbered EventBus ids by
 * refreshing recommendations, updating the privacy controls or reshowing the fragment. guideDialog
 * is the shared state that initView, onHiddenChanged and event 2035 coordinate on, so the guide
 * appears at most once.
 */
package com.melrara.browser.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.melrara.api.task.TaskExecutor;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.recommend.RecommendIconPicker;
import com.melrara.browser.activity.search.SearchActivity;
import com.melrara.browser.activity.privacy.PrivacyActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.constant.Constants;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.ImageLoadUtils;
import com.melrara.browser.utils.PermissionUtils;
import com.melrara.browser.utils.SearchEngineUtils;
import com.melrara.browser.utils.UrlUtils;
import com.melrara.browser.view.RecommendView;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.view.dialog.DialogListItem;
import com.melrara.browser.view.dialog.NewGuideDialog;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.util.ToastUtils;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */

public class HomeFragment extends BaseFragment {
    /**
     * These view fields are filled by the view binder and set back to null by its unbind, so they
     * are only usable while the layout is bound.
     */
    @Bind(R.id.iv_home_logo)
    ImageView iv_home_logo;

    @Bind(R.id.iv_privacy_mode)
    ImageView iv_privacy_mode;

    @Bind(R.id.iv_search_engine)
    ImageView iv_search_engine;

    @Bind(R.id.layout_search)
    LinearLayout layout_search;

    @Bind(R.id.tv_privacy_mode)
    TextView tv_privacy_mode;

    @Bind(R.id.recommend_view)
    RecommendView recommend_view;

    @Bind(R.id.ll_privacy_mode)
    LinearLayout ll_privacy_mode;

    /**
     * Held so the delayed guide runnable shows the dialog at most once, and so hiding the fragment
     * or event 2035 can dismiss it; it is reset to null after each dismissal.
     */
    NewGuideDialog guideDialog = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View rootView) {
        // 刷新热门网址
        refreshRecommend();
        // On short screens (height of 500 or less as reported by DisplayUtils) the logo is hidden
        // to leave room for the search bar and grid.
        if (DisplayUtils.getScreenHeight() <= 500) {
            iv_home_logo.setVisibility(View.GONE);
        }
        EventReporter.trackEvent("lsbr_homepage_expo");
        // 隐身模式提示浮窗
        try {
            // The prompt appears only if the user has never clicked it and more than an hour
            // (3,600,000 ms) has passed since it last showed. Storing the time before showing
            // keeps the next attempt at least an hour away.
            if (!PrefUtils.contains("key_home_privacy_view_click") &&
                    System.currentTimeMillis() - PrefUtils.getLong("key_home_privacy_show_time") > 3600000L) {
                PrefUtils.put("key_home_privacy_show_time", System.currentTimeMillis());
                // INVISIBLE keeps the view in layout, so after the one-second delay getWidth()
                // returns a real width to start the slide from.
                ll_privacy_mode.setVisibility(View.INVISIBLE);
                ll_privacy_mode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished during the delay, so the animation only
                        // starts while it is still alive.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ll_privacy_mode.setVisibility(View.VISIBLE);
                            // Slides the prompt in from one full width to the right over 250 ms.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(ll_privacy_mode, "translationX",
                                    ll_privacy_mode.getWidth(), 0f);
                            animator.setDuration(250);
                            animator.addListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    ll_privacy_mode.clearAnimation();
                                    // After the slide, a 10-pixel horizontal shake runs five
                                    // cycles (CycleInterpolator(5)) over 1000 ms, beginning 1000
                                    // ms later.
                                    Animation shake = new TranslateAnimation(0, 10, 0, 0);//抖动
                                    shake.setInterpolator(new CycleInterpolator(5));
                                    shake.setDuration(1000);
                                    shake.setStartOffset(1000);
                                    ll_privacy_mode.setAnimation(shake);
                                }
                            });
                            animator.start();
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 显示引导弹窗
        if (CommonUtils.isForeignUser() && PrefUtils.getBoolean("key_menu_show_guide", true)) {
            BrowserApp.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked after the delay because the fragment may have been hidden or the
                    // dialog already created by then.
                    if (getActivity() != null && !getActivity().isFinishing() && !isHidden() && guideDialog == null) {
                        guideDialog = new NewGuideDialog(getActivity());
                        guideDialog.show();
                    }
                }
            }, 1000);
        }
    }

    @OnClick({R.id.layout_search, R.id.fl_search_engine, R.id.iv_zbar_icon, R.id.ll_privacy_mode})
    public void onClick(View v) {
        // One handler serves all four click targets, dispatching on the view id.
        switch (v.getId()) {
            case R.id.fl_search_engine:
                // 显示搜索引擎列表选择弹窗
                EventReporter.trackEvent("lsbr_homepage_selectengine");
                showSearchEngineDialog();
                break;
            case R.id.layout_search:
                // 进入搜索模式
                EventReporter.trackEvent("lsbr_homepage_searchbar");
                final View rootView = getView();
                // Lifts the whole root view 300 px while fading it out over 200 ms, and only then
                // opens SearchActivity; onResume restores translation and alpha when the user
                // comes back.
                ObjectAnimator transAnim = ObjectAnimator.ofFloat(rootView, "translationY", 0, -300);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f);
                AnimatorSet set = new AnimatorSet();
                set.play(transAnim).with(alphaAnim);
                set.setDuration(200);
                set.start();
                // The end callback fires after the 200 ms run, so a listener added after start()
                // still receives it.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startActivity(new Intent(getActivity(), SearchActivity.class));
                        // The zero enter animation makes SearchActivity appear at once, while the
                        // outgoing screen fades.
                        getActivity().overridePendingTransition(0, R.anim.fade_out);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                break;
            case R.id.iv_zbar_icon:
                // 打开二维码扫描界面
                PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        EventReporter.trackEvent("lsbr_homepage_scan");
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        startActivityForResult(intent, 100);
                        getActivity().overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            case R.id.ll_privacy_mode:
                // 显示隐身模式详情页，或退出隐身模式
                if (!GlobalConfig.isPrivacyMode()) {
                    EventReporter.trackEvent("lsbr_homepage_private");
                    startActivity(new Intent(getActivity(), PrivacyActivity.class));
                } else {
                    EventReporter.trackEvent("lsbr_homepage_privateout");
                    EventBusUtils.postEvent(3005, null, null);
                }
                break;
        }
    }

    /**
     * 显示搜索引擎选择弹窗
     */
    private void showSearchEngineDialog() {
        // Building a dialog needs a live activity, so the method returns without showing anything
        // otherwise.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        List<DialogListItem> data = new ArrayList<>();
        JSONArray searchEngines = SearchEngineUtils.getSearchEngineList();
        String curSearchUrl = SearchEngineUtils.getSearchUrlTemplate();
        if (searchEngines != null) {
            for (int i = 0; i < searchEngines.size(); i++) {
                DialogListItem searchItem = new DialogListItem();
                searchItem.id = searchEngines.getJSONObject(i).getIntValue("id");
                searchItem.content = searchEngines.getJSONObject(i).getString("t");
                // selectId holds the item's index only for the engine whose URL "u" equals the
                // current template, and -1 for all others. For example, if entry 2 matches, that
                // item gets 2 and every other item gets -1.
                searchItem.selectId = TextUtils.equals(curSearchUrl, searchEngines.getJSONObject(i).getString("u")) ? i : -1;
                data.add(searchItem);
            }
        }
        builder.setRecyclerData(data, new CustomDialog.OnDialogItemClickListener() {
            @Override
            public void OnDialogItemClick(DialogListItem item) {
                // item.id is used as an ordinal into Constants.SearchEngine, so the JSON ids must
                // follow the enum order; an id outside it throws. The icon is then reloaded to
                // match.
                AppSettings.getInstance().setSearchEngine(Constants.SearchEngine.values()[item.id]);
                ImageLoadUtils.loadImage(iv_search_engine, SearchEngineUtils.getSearchEngineIcon(), 0);
            }
        });
        builder.create().show();
    }

    /**
     * 刷新推荐
     */
    private void refreshRecommend() {
        // Database and prefs work runs in doInBackground, and the resulting display list is handed
        // to onPostExecute.
        TaskExecutor.getInstance().execute(new TaskExecutor.AsyncCallback() {
            @Override
            public Object doInBackground() {
                AppSettings appSettings = AppSettings.getInstance();
                // An older global flag, or else a per-user flag, is converted through
                // markRecommendEdited and removed. The else-if means at most one of them is
                // handled per call.
                if (appSettings.prefs.getBoolean("key_recommend_edit", false)) {
                    appSettings.markRecommendEdited();
                    appSettings.prefs.edit().remove("key_recommend_edit").apply();
                } else if (appSettings.prefs.getBoolean("key_recommend_edit_" + GlobalConfig.currentUser, false)) {
                    appSettings.markRecommendEdited();
                    appSettings.prefs.edit().remove("key_recommend_edit_" + GlobalConfig.currentUser).apply();
                }
                // The flag that decides seeding is keyed by both the current user and the
                // recommend channel, for example "key_recommend_edit_<user>_<channel>".
                boolean recommendEdited = appSettings
                        .prefs
                        .getBoolean("key_recommend_edit_" + GlobalConfig.currentUser + "_" + GlobalConfig.recommendChannel, false);

                // 尚未编辑过推荐时，先写入推荐网站
                if (!recommendEdited) {
                    List items = RecommendIconPicker.pickRecommendations();
                    if (items != null && items.size() > 0) {
                        List pickedItems = new ArrayList();
                        // Copies at most the first ten picks; with 14 picks, indices 0 to 9 are
                        // saved and the rest are skipped.
                        for (int i = 0; i < items.size(); ++i) {
                            if (i < 10) {
                                pickedItems.add(items.get(i));
                            }
                        }
                        // 保存前10个推荐网站
                        RecommendDao.getInstance().saveAll(pickedItems);
                        // Marked only when something was saved, so an empty pick list is retried
                        // on the next refresh.
                        AppSettings.getInstance().markRecommendEdited();
                    }
                }

                // 从数据库中读取需显示的数据
                List displayList = RecommendDao.getInstance().getDisplayItems();

                return displayList;
            }

            @Override
            public void onPostExecute(final Object result) {
                super.onPostExecute(result);
                final List items = (List) result;
                // 更新初始化数据
                if (items != null) {
                    // Posting to recommend_view runs the update on the view's message queue.
                    recommend_view.post(new Runnable() {
                        @Override
                        public void run() {
                            recommend_view.showAndUpdateContentView(items);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showFragment() {
        super.showFragment();
        // In fullscreen mode, showing home posts event 2015 with false.
        if (AppSettings.getInstance().isFullscreen()) {
            EventBusUtils.postEvent(2015, null, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Event 4001 is posted once the host activity has finished creating.
        EventBusUtils.postEvent(4001, null, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any visibility change closes an open guide. Since initView's runnable runs only once,
        // the guide does not come back afterwards.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Undoes the lift and fade from the search-bar tap, and refreshes the engine icon in
            // case the engine changed while away.
            getView().setTranslationY(0);
            getView().setAlpha(1.0f);
            ImageLoadUtils.loadImage(iv_search_engine, SearchEngineUtils.getSearchEngineIcon(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 解析二维码扫描结果，打开网址
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            String url = data.getStringExtra("decodeString");
            if (UrlUtils.isSearchQuery(url)) {
                url = URLUtil.composeSearchUrl(url, SearchEngineUtils.getSearchUrlTemplate(), "%s");
            } else {
                url = URLUtil.guessUrl(url);
            }

            EventBusUtils.postEvent(1001, url, null);
        }
    }

    @Override
    public void onEvent(EventInfo info) {
        super.onEvent(info);
        // 2003 reshows the fragment. 3004 updates the toast, icon and label from the current
        // privacy mode and reloads recommendations. 2017 only reloads them, and 2035 closes the
        // guide.
        switch (info.getId()) {
            case 2003:
                showFragment();
                break;
            case 3004:
                // 隐身模式切换
                ToastUtils.showToast(getContext(), GlobalConfig.isPrivacyMode() ? R.string.msg_privacy_open : R.string.msg_privacy_close);
                iv_privacy_mode.setImageResource(GlobalConfig.isPrivacyMode() ? R.drawable.home_privacy_icon : R.drawable.home_un_privacy_icon);
                tv_privacy_mode.setText(GlobalConfig.isPrivacyMode() ? R.string.home_privacy_mode : R.string.home_un_privacy_mode);
                refreshRecommend();
                break;
            case 2017:
                refreshRecommend();
                break;
            case 2035:
                if (guideDialog != null && guideDialog.isShowing()) {
                    guideDialog.dismiss();
                    guideDialog = null;
                }
                break;
            case 2005:
                MixedWebView webView = null;
                // With no current tab, webView stays null and nothing happens. Otherwise home is
                // reshown only when that tab is blank or shows the bundled home.html page.
                if (TabManager.getInstance(getContext()).getCurrentTab() != null) {
                    webView = TabManager.getInstance(getContext()).getCurrentTab().webView;
                }
                if (webView != null && ("file:///android_asset/page/home.html".equals(webView.getUrl()) || TextUtils.isEmpty(webView.getUrl()))) {
                    showFragment();
                }
                break;
        }
    }
}
